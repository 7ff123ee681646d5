package com.dortano.multicriteriasdk.utils;

/**
 * Marks a bean that is written to and read from JSON by JsonUtils.
 */
public interface JsonInterface {
}
