package com.dortano.multicriteriasdk.blebooth;

/**
 * The kind of data a BleDeviceListener receives.
 */
public enum BleDataType {
    REAL_TIME, HISTORY, STATE
}
