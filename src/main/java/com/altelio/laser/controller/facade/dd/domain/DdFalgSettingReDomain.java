package com.altelio.laser.controller.facade.dd.domain;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A stored system setting, with its data state.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class DdFalgSettingReDomain extends DdFalgSettingDomain {
    private Integer dataState;
}
