package com.dortano.multicriteriasdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtil {

    /**
     * SHA-1 of data as 40 upper-case hex characters, the form of Constants.RELEASE_SIGN.
     */
    public static String encryptSHA1ToString(byte[] data) {
        try {
            return ByteUtil.bytes2HexString(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
