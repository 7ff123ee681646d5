package com.dortano.multicriteriasdk.auth;

import java.util.Map;

/**
 * The body-data endpoint's answer: a code, a message and the data it found.
 */
public class BaseThirdHttpResult {
    private int code;
    private String msg;
    private Map<String, Object> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
