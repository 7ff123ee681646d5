/*
 * Hashes text to the 32-character lower-case MD5 hex form, taking the text's UTF-8 bytes and
 * turning the digest to hex through ByteUtil.
 */
package com.dortano.multicriteriasdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex characters.
     */
    public static String md5_32(String text) {
        try {
            // A null text throws NullPointerException from getBytes.
            return ByteUtil.bytesToHexString(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
