// Stand-in for FastBle's BleManager (FastBle is served by no registry reached here). It does the
// library's work on Android's Bluetooth classes, against the devices StandInDevice puts in range:
// callbacks come on the main thread, as FastBle's do.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BleManager {
    private static final BleManager INSTANCE = new BleManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();
    private Application context;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private volatile BleScanState scanState = BleScanState.STATE_IDLE;
    private BleScanCallback scanCallback;
    private final List<BleDevice> scanResults = new ArrayList<>();
    private final Runnable scanTimeout = this::cancelScan;

    private static class Connection {
        final BleDevice bleDevice;
        final BluetoothGatt gatt;
        final BleGattCallback callback;
        final List<BleNotifyCallback> notifies = new CopyOnWriteArrayList<>();
        final List<BleIndicateCallback> indicates = new CopyOnWriteArrayList<>();

        Connection(BleDevice bleDevice, BluetoothGatt gatt, BleGattCallback callback) {
            this.bleDevice = bleDevice;
            this.gatt = gatt;
            this.callback = callback;
        }
    }

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        context = application;
    }

    /**
     * Ignores the flag and returns itself, whereas FastBle's enableLog switches its library
     * logging on or off.
     */
    public BleManager enableLog(boolean enable) {
        return this;
    }

    /**
     * The timeout is ignored here, whereas FastBle keeps it as the time limit for its operations.
     */
    public BleManager setOperateTimeout(int millis) {
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    /**
     * Reports every device in range, then onScanFinished when the rule's timeout is up or the scan
     * is cancelled.
     */
    public void scan(BleScanCallback callback) {
        if (scanState == BleScanState.STATE_SCANNING) {
            callback.onScanStarted(false);
            return;
        }
        scanState = BleScanState.STATE_SCANNING;
        scanCallback = callback;
        scanResults.clear();
        main.post(() -> {
            callback.onScanStarted(true);
            for (StandInDevice device : StandInDevice.all()) {
                BleDevice found = new BleDevice(remote(device.getMac()), device.getName(), device.getScanRecord());
                scanResults.add(found);
                callback.onScanning(found);
            }
        });
        main.postDelayed(scanTimeout, scanRule.getScanTimeOut());
    }

    public void cancelScan() {
        if (scanState != BleScanState.STATE_SCANNING) {
            return;
        }
        main.removeCallbacks(scanTimeout);
        scanState = BleScanState.STATE_IDLE;
        BleScanCallback callback = scanCallback;
        List<BleDevice> results = new ArrayList<>(scanResults);
        main.post(() -> callback.onScanFinished(results));
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    /**
     * Connects when a device with this MAC is in range, else reports onConnectFail.
     */
    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        BluetoothDevice device = remote(mac);
        StandInDevice standIn = StandInDevice.find(mac);
        main.post(callback::onStartConnect);
        if (standIn == null) {
            main.post(() -> callback.onConnectFail(new BleDevice(device, null, null), new BleException("device not in range: " + mac)));
            return null;
        }
        BluetoothGatt gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
        });
        Connection connection = new Connection(new BleDevice(device, standIn.getName(), standIn.getScanRecord()), gatt, callback);
        connections.put(mac, connection);
        main.post(() -> callback.onConnectSuccess(connection.bleDevice, gatt, BluetoothGatt.GATT_SUCCESS));
        return gatt;
    }

    /**
     * Subscribes whatever service and characteristic are named, whereas FastBle reports
     * onNotifyFailure when the characteristic is not found on the device.
     */
    public void notify(BleDevice bleDevice, String service, String characteristic, BleNotifyCallback callback) {
        Connection connection = connection(bleDevice);
        if (connection == null) {
            main.post(() -> callback.onNotifyFailure(new BleException("not connected")));
            return;
        }
        connection.notifies.add(callback);
        main.post(callback::onNotifySuccess);
    }

    public void indicate(BleDevice bleDevice, String service, String characteristic, BleIndicateCallback callback) {
        Connection connection = connection(bleDevice);
        if (connection == null) {
            main.post(() -> callback.onIndicateFailure(new BleException("not connected")));
            return;
        }
        connection.indicates.add(callback);
        main.post(callback::onIndicateSuccess);
    }

    public void write(BleDevice bleDevice, String service, String characteristic, byte[] data, BleWriteCallback callback) {
        write(bleDevice, service, characteristic, data, false, true, 0, callback);
    }

    /**
     * Hands the whole array to the device at once and reports a single success of one packet. The
     * service, characteristic, split and interval arguments are ignored. FastBle, with split true,
     * cuts the data into packets and reports each one it writes.
     */
    public void write(BleDevice bleDevice, String service, String characteristic, byte[] data, boolean split,
                      boolean sendNextWhenLastSuccess, long intervalBetweenTwoPackage, BleWriteCallback callback) {
        Connection connection = connection(bleDevice);
        StandInDevice device = bleDevice == null ? null : StandInDevice.find(bleDevice.getMac());
        if (connection == null || device == null) {
            main.post(() -> callback.onWriteFailure(new BleException("not connected")));
            return;
        }
        device.receive(data);
        main.post(() -> callback.onWriteSuccess(1, 1, data));
    }

    /**
     * Reports the requested MTU back without asking the device, whereas FastBle requests it
     * through the GATT connection and reports the value the device agrees.
     */
    public void setMtu(BleDevice bleDevice, int mtu, BleMtuChangedCallback callback) {
        if (connection(bleDevice) == null) {
            main.post(() -> callback.onSetMTUFailure(new BleException("not connected")));
            return;
        }
        main.post(() -> callback.onMtuChanged(mtu));
    }

    public boolean isConnected(String mac) {
        return connections.containsKey(mac);
    }

    public void disconnect(BleDevice bleDevice) {
        if (bleDevice != null) {
            drop(bleDevice.getMac(), true);
        }
    }

    public void disconnectAllDevice() {
        for (String mac : new ArrayList<>(connections.keySet())) {
            drop(mac, true);
        }
    }

    boolean subscribed(String mac) {
        Connection connection = connections.get(mac);
        return connection != null && (!connection.notifies.isEmpty() || !connection.indicates.isEmpty());
    }

    void lost(String mac) {
        drop(mac, false);
    }

    void deliver(String mac, byte[] bytes) {
        Connection connection = connections.get(mac);
        if (connection == null) {
            return;
        }
        byte[] copy = bytes.clone();
        for (BleNotifyCallback callback : connection.notifies) {
            main.post(() -> callback.onCharacteristicChanged(copy));
        }
        for (BleIndicateCallback callback : connection.indicates) {
            main.post(() -> callback.onCharacteristicChanged(copy));
        }
    }

    private void drop(String mac, boolean active) {
        Connection connection = connections.remove(mac);
        if (connection != null) {
            main.post(() -> connection.callback.onDisConnected(active, connection.bleDevice, connection.gatt, 0));
        }
    }

    private Connection connection(BleDevice bleDevice) {
        return bleDevice == null ? null : connections.get(bleDevice.getMac());
    }

    private BluetoothDevice remote(String mac) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return adapter.getRemoteDevice(mac);
    }
}
