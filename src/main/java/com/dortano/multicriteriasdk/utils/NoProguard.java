package com.dortano.multicriteriasdk.utils;

/**
 * Marks a class whose names must survive shrinking, because JSON keys are its field names.
 */
public interface NoProguard {
}
