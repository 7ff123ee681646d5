/*
 * Holds one authentication outcome as an immutable code and message pair that toString prints in
 * one line for logs.
 */
package com.dortano.multicriteriasdk.utils;

/**
 * Result of an authentication: code 10000 is success.
 */
public class AuthStatus {
    private final int code;
    private final String msg;

    public AuthStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        // The message is quoted so its start and end stay visible inside a log line.
        return "AuthStatus{code=" + code + ", msg='" + msg + "'}";
    }
}
