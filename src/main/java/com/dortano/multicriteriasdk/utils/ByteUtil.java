package com.dortano.multicriteriasdk.utils;

/**
 * Byte and hex-text conversions shared by the device adapters.
 */
public class ByteUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex with no separators. A null array gives an empty string.
     */
    public static String bytes2HexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return builder.toString();
    }

    /**
     * Lower-case hex with no separators.
     */
    public static String bytesToHexString(byte[] bytes) {
        return bytes2HexString(bytes).toLowerCase();
    }

    public static String byte2hex(byte[] bytes) {
        return bytes2HexString(bytes);
    }

    /**
     * Reads two hex characters per byte, upper or lower case.
     */
    public static byte[] hexString2Bytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static byte[] hexStringToBytes(String hex) {
        return hexString2Bytes(hex);
    }

    /**
     * Each byte as one character.
     */
    public static String bytes2ASC(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append((char) (b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * Upper-case hex of value, padded with a leading 0 to an even length of at least two
     * characters: 4 gives "04", 0x134 gives "0134". A negative value gives all eight digits.
     */
    public static String intToHex(int value) {
        String hex = Integer.toHexString(value).toUpperCase();
        return hex.length() % 2 == 0 ? hex : "0" + hex;
    }

    /**
     * The eight bits of b, most significant first.
     */
    public static String byteToBit(byte b) {
        StringBuilder builder = new StringBuilder(8);
        for (int i = 7; i >= 0; i--) {
            builder.append((b >> i) & 1);
        }
        return builder.toString();
    }

    /**
     * Low byte of the sum of len bytes from start.
     */
    public static byte checkSum(byte[] bytes, int start, int len) {
        int sum = 0;
        for (int i = start; i < start + len; i++) {
            sum += bytes[i] & 0xFF;
        }
        return (byte) sum;
    }

    /**
     * b0 is the low byte and b1 the high byte.
     */
    public static int unsignedBytesToInt(byte b0, byte b1) {
        return (b0 & 0xFF) + ((b1 & 0xFF) << 8);
    }
}
