package com.altelio.laser.controller.facade.um.domain;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A user of the user service, here a supplier.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class UmUserinfoReDomainBean {
    private String userinfoCode;

    private String userinfoCompname;

    private Integer userinfoOrder;

    private String userinfoOpcode;

    private String tenantCode;
}
