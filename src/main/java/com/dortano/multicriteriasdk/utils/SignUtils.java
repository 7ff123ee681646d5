package com.dortano.multicriteriasdk.utils;

import java.util.Map;
import java.util.TreeMap;

public class SignUtils {

    /**
     * "key=value" pairs in ascending key order joined by "&". Entries with a null value are left
     * out.
     */
    public static String createLinkString(Map<String, ?> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, ?> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }
}
