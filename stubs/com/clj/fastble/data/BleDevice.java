// Stand-in for FastBle's BleDevice (FastBle is served by no registry reached here).
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/**
 * A device seen in a scan or connected: the system device, its advertised name and scan record.
 */
public class BleDevice {
    private final BluetoothDevice device;
    private final String name;
    private final byte[] scanRecord;

    public BleDevice(BluetoothDevice device, String name, byte[] scanRecord) {
        this.device = device;
        this.name = name;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return device.getAddress();
    }
}
