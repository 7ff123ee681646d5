/*
 * Provides hex and AES helpers. encrypt and decrypt run AES/CBC/PKCS5Padding, using the key
 * string's bytes as the key and its first 16 characters as the IV, and move the ciphertext as an
 * uppercase hex string through parseByte2HexStr and parseHexStr2Byte. getAESKey produces a random
 * 32-character hex string, which as a key gives 32 bytes.
 */
package com.dortano.multicriteriasdk.utils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    /**
     * Each byte is masked to 0..255 and zero-padded to two uppercase digits, so -1 becomes "FF"
     * and 5 becomes "05".
     */
    public static String parseByte2HexStr(byte buf[]) {

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < buf.length; i++) {

            String hex = Integer.toHexString(buf[i] & 0xFF);

            if (hex.length() == 1) {

                hex = '0' + hex;

            }

            sb.append(hex.toUpperCase());

        }

        return sb.toString();

    }

    /**
     * An empty string gives null, an odd trailing character is dropped, and a non-hex character
     * throws NumberFormatException; "0aFF" gives {0x0A, (byte)0xFF}.
     */
    public static byte[] parseHexStr2Byte(String hexStr) {

        if (hexStr.length() < 1)

            return null;

        byte[] result = new byte[hexStr.length() / 2];

        for (int i = 0; i < hexStr.length() / 2; i++) {

            int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);

            int low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2),

                    16);
           result[i] = (byte) (high * 16 + low);
        }
        return result;

    }

    /**
     * 加密函数 加密算法AES/CBC/PKCS5Padding  ，128（16字节），256（32字节）
     *
     * @param data 加密数据
     * @param key  密钥
     * @return 返回十六进制字符串形式的加密数据
     * @throws Exception
     */
    public static String encrypt(String data, String key) throws Exception {
        // The key needs at least 16 characters for the IV substring, and its encoded length must
        // be 16, 24 or 32 bytes, or cipher.init throws. Both key and data use the platform default
        // charset.
        byte[] keyStr = key.getBytes();
        byte[] ivStr = key.substring(0, 16).getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(keyStr, "AES");
        //算法/模式/补码方式
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        //使用CBC模式，需要一个向量iv，取密钥前16字节
        IvParameterSpec iv = new IvParameterSpec(ivStr);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        byte[] encrypted = cipher.doFinal(data.getBytes());
        return parseByte2HexStr(encrypted);
    }

    /**
     * 解密函数  加密算法AES/CBC/PKCS5Padding   ，128（16字节），256（32字节）
     *
     * @param data 解密数据（十六进制字符串）
     * @param key  密钥
     * @return 解密后的String
     * @throws Exception
     */
    public static String decrypt(String data, String key) throws Exception {
        // null from an empty hex string makes doFinal throw, so empty input fails rather than
        // decrypting to "".
        byte[] dataStr = parseHexStr2Byte(data);
        byte[] keyStr = key.getBytes();
        byte[] ivStr = key.substring(0, 16).getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(keyStr, "AES");
        //算法/模式/补码方式
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        //使用CBC模式，需要一个向量iv，取密钥前16字节
        IvParameterSpec iv = new IvParameterSpec(ivStr);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

        byte[] original = cipher.doFinal(dataStr);
        // The bytes are decoded with the platform default charset, which must match the one
        // encrypt used.
        return new String(original);
    }


    private final static String HEX = "0123456789ABCDEF";
    private static final String SHA1PRNG = "SHA1PRNG";


    /**
     * Any failure returns null instead of a key.
     */
    public static String getAESKey() {

        try {

            SecureRandom sr = SecureRandom.getInstance(SHA1PRNG);

            byte[] bRandom = new byte[16];

            sr.nextBytes(bRandom);

            String strRand = toHex(bRandom);

            return strRand;

        } catch (Exception e) {

            e.printStackTrace();

            return null;
        }
    }

    private static void appendHex(StringBuffer sb, byte b) {

        // The shift sign-extends negative bytes and the mask removes that, so (byte)0xAB yields
        // 'A' then 'B'.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    /**
     * Produces the same uppercase output as parseByte2HexStr, but gives "" for null.
     */
    public static String toHex(byte[] buf) {

        if (buf == null) {

            return "";
        }

        StringBuffer result = new StringBuffer(2 * buf.length);

        for (int i = 0; i < buf.length; i++) {

            appendHex(result, buf[i]);
        }

        return result.toString();
    }




}
