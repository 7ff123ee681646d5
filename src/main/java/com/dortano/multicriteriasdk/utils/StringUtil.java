package com.dortano.multicriteriasdk.utils;

public class StringUtil {

    /**
     * Text that is not a number gives 0.
     */
    public static float stringToFloat(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0f;
        }
    }
}
