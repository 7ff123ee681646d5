package com.dortano.multicriteriasdk.utils;

/**
 * Stand-in: the SDK's key encoding is not part of this build, so this decodes nothing and hands
 * the text back unchanged. A key it is given stays in its encoded form, and RSAUtils cannot use
 * it.
 */
public class SecretUtils {

    public static String encryptAndDecrypt(String text, int flags) {
        return text;
    }
}
