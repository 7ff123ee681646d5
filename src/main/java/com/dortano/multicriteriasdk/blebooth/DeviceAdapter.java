package com.dortano.multicriteriasdk.blebooth;

import com.dortano.multicriteriasdk.entity.SNDevice;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * One BLE device's protocol: its UUIDs, the parsing of what it sends and the commands it takes.
 * BleCenterManager drives every device through this interface.
 */
public interface DeviceAdapter<T> {

    T parseData(UUID characteristicUUID, byte[] data);

    /**
     * Not every adapter processes data apart from parseData.
     */
    default void processData(UUID characteristicUUID, byte[] data) {
    }

    /**
     * Called with each whole frame that SN_ReceiveLib rebuilt (without the 53 4E header) and the
     * raw frame.
     */
    void processReceivedCommand(byte[] frame, byte[] raw);

    UUID[] serverUUIDs();

    UUID[] notificationUUIDs();

    UUID[] indicatorUUIDs();

    String[] supportedNames();

    String[] supportedNameRegExps();

    SNDevice getBleDeviceTypeEnum();

    void executeCmd(Object cmd) throws EasyBleException;

    void enableNotification();

    void enableIndicator();

    void disconnect();

    void connectThenStart(SNDevice snDevice);

    void reConnect();

    void removeDevice();

    void startMeasuring();

    void startUpgrade(File file);

    void stopUpgrade();

    void clearHistoryData();

    void clearHistoryData(String description);

    void getDeviceTime();

    void setTime(long timestamp);

    void setVoiceSwitch(boolean enable);

    void readCharacteristic(UUID serviceUUID);

    void readCharacteristic(UUID serviceUUID, BleStep bleStep);

    void writeCharacteristic(UUID serviceUUID, byte[] cmd);

    void writeCharacteristic(UUID serviceUUID, byte[] cmd, boolean isFirstPackage);

    void writeCharacteristic(UUID serviceUUID, byte[] cmd, int index);

    void writeCharacteristic(UUID serviceUUID, byte[] cmd, int warnRetryTime, int delay, TimeUnit unit);

    void writeCharacteristic(UUID serviceUUID, byte[] cmd, BleStep bleStep);

    void writeCharacteristic(UUID serviceUUID, byte[] cmd, int warnRetryTime, BleStep bleStep, int delay, TimeUnit unit);

    void writeCharacteristic(UUID serviceUUID, byte[] cmd, int index, BleStep bleStep);

    void getHistoryOrderNumber(String description);

    void getHistoryData(String description);

    void getHistoryData(String description, int historyCount);

    @Deprecated
    void getSerialNumber(String description);

    void getVersionInfo();
}
