package com.dortano.multicriteriasdk.blebooth;

/**
 * The kind of data a BleDeviceListener receives.
 */
public class BleDataType {
}
