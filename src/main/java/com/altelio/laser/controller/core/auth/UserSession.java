package com.altelio.laser.controller.core.auth;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * The signed-in user, kept in the HTTP session.
 */
@Getter
@Setter
public class UserSession implements Serializable {
    private String tenantCode;

    private String userPcode;

    private String merberCompname;

    private String userinfoQuality;

    private String channelCode;
}
