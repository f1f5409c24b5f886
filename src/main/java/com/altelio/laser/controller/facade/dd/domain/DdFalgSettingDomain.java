/*
 * Carries one tenant setting's eleven fields between the repository and its callers; each field
 * maps to the dd_falgsetting column of the same name in snake case, and Lombok generates
 * accessors, equality and toString.
 */
package com.altelio.laser.controller.facade.dd.domain;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A system setting (系统变量) of a tenant.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class DdFalgSettingDomain {
    private Integer flagSettingId;

    private String flagSettingCode;

    private String flagSettingType;

    private String flagSettingScope;

    private String flagSettingInfo;

    private String flagSettingPro;

    private String flagSettingPro2;

    private String channelCode;

    private String memberMcode;

    private String memberMname;

    private String tenantCode;
}
