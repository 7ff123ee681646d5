package com.dortano.multicriteriasdk.blebooth;

/**
 * A BLE command that could not be carried out.
 */
public class EasyBleException extends Exception {
}
