package com.altelio.laser.controller.common.enumc;

/**
 * Member qualities, as found in UserSession.userinfoQuality.
 */
public enum MemQua {
    RETAILER("retailer");

    private final String code;

    MemQua(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
