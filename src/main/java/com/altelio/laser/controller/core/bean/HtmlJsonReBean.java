package com.altelio.laser.controller.core.bean;

import lombok.Getter;

/**
 * JSON answer of the endpoints: success, or an error code with its message.
 */
@Getter
public class HtmlJsonReBean {
    public static final String ERRORCODE = "error";

    private boolean success = true;

    private String errorCode;

    private String msg;

    private Object data;

    public HtmlJsonReBean() {
    }

    public HtmlJsonReBean(Object data) {
        this.data = data;
    }

    public HtmlJsonReBean(String errorCode, String msg) {
        this.success = false;
        this.errorCode = errorCode;
        this.msg = msg;
    }
}
