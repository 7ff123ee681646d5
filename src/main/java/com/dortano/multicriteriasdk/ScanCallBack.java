package com.dortano.multicriteriasdk;

import android.bluetooth.BluetoothDevice;

/**
 * Results of a scan: each device found, the scan record of a BLE device, and the end of the scan.
 */
public interface ScanCallBack {
    void getScanResult(BluetoothDevice bluetoothDevice);

    void getData(BluetoothDevice bluetoothDevice, byte[] scanRecord);

    void complete();
}
