package com.dortano.multicriteriasdk.blebooth;

/**
 * Names a step of an exchange with a BLE device.
 */
public class BleStep {
    private final String step;

    public BleStep(String step) {
        this.step = step;
    }
}
