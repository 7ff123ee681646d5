/*
 * The class has no getters or setters, so toString is the only way it exposes code and msg.
 */
package com.dortano.multicriteriasdk.auth;

/**
 * The upload endpoint's answer.
 */
public class BaseHttpResult {
    private int code;
    private String msg;

    @Override
    public String toString() {
        return "BaseHttpResult{code=" + code + ", msg='" + msg + "'}";
    }
}
