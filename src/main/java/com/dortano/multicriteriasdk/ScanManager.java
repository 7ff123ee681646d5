/*
 * Runs Bluetooth device discovery for the SDK, either as a BLE scan through FastBle's BleManager
 * or as a classic discovery through RxBluetooth, and reports matching devices to a ScanCallBack.
 * scanDevice picks the path, and both paths filter by a comma-separated name list and a MAC
 * address. Each path ends with complete() unless the scan was stopped. State is shared through one
 * instance: scanSubscription tracks the classic scan, mBlueScanning gates the BLE callbacks, and
 * stopScan and isScaning check both paths plus BleManager's scan state.
 */
package com.dortano.multicriteriasdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.dortano.multicriteriasdk.bluebooth.RxBluetooth;
import com.dortano.multicriteriasdk.utils.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ScanManager {
    private static final String TAG = ScanManager.class.getSimpleName();
    private RxBluetooth rxBluetooth;
    private Context mContext;
    /**
     * Set true by the BLE start callback and false by stopScan; while it is false, BLE results and
     * the BLE completion callback are dropped.
     */
    public boolean mBlueScanning = false;//蓝牙扫描开关

    /**
     * Creates the shared instance lazily on the first call and returns that same instance
     * afterward.
     */
    public static ScanManager getInstance() {
        if (SingletonHolder.instance == null) {
            SingletonHolder.instance = new ScanManager();
        }
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static ScanManager instance;
    }

    /**
     * Builds the RxBluetooth that stopScan and isScaning use before any classic scan has run; a
     * classic scan replaces it with one built from its own context.
     */
    public void init(Context context) {
        mContext = context;
        rxBluetooth = new RxBluetooth(mContext);
    }

    public void finish() {
        stopScan();
    }

    /**
     * Holds the running classic-discovery pipeline; it is null before any classic scan and after
     * stopScan.
     */
    private Disposable scanSubscription;

    /**
     * time is in tenths of a second on both paths, so time 50 gives a 5000 ms scan window.
     */
    public void scanDevice(Context context, boolean isBLE, String DeviceName, int time, String macAddress, ScanCallBack scanCallBack) {
        if (isBLE) {
            scanBleDevice(context, DeviceName, time, macAddress, scanCallBack);
        } else {
            ScanUnBleDevice(context, DeviceName, time, macAddress, scanCallBack);
        }
    }

    private void ScanUnBleDevice(Context context, String DeviceName, int time, String macAddress, ScanCallBack scanCallBack) {
        // Rebuilt with the caller's context. A second call replaces the field, and the earlier
        // scan's subscription is disposed first.
        if (scanSubscription != null) scanSubscription.dispose();
        rxBluetooth = new RxBluetooth(context);
        // 开启扫描（有些设备关闭扫描，需要重新startDiscovery）
        if (!rxBluetooth.startDiscovery()) {
            // 开启扫描失败
            LogUtils.i(TAG, " startDiscovery error");
            // No subscription is made on this path, so the scan is reported complete here.
            scanCallBack.complete();
            return;
        }

        scanSubscription = rxBluetooth.observeDevices()
                .filter(new Predicate<BluetoothDevice>() {
                    @Override
                    public boolean test(BluetoothDevice bluetoothDevice) throws Exception {
                        String name = bluetoothDevice.getName();
                        // A non-empty MAC overrides the name list, so only that exact address
                        // passes, whatever the device is called.
                        if (!TextUtils.isEmpty(macAddress)) {//mac 过滤条件
                            return macAddress.equals(bluetoothDevice.getAddress());
                        }
                        // When no MAC is given, devices with no name are dropped; with no name
                        // list, every named device passes.
                        if (!TextUtils.isEmpty(name)) {
                            if (!TextUtils.isEmpty(DeviceName)) {
                                // Each comma-separated part is matched untrimmed and
                                // case-insensitively as a substring, so "Glu,BP" passes a device
                                // named "glucoMeter".
                                String[] names = DeviceName.split(",");
                                for (String deviceName : names) {
                                    if (name.toLowerCase().contains(deviceName.toLowerCase())) {//name 过滤条件
                                        return true;
                                    }
                                }
                                return false;
                            } else {
                                return true;
                            }
                        } else {
                            return false;
                        }
                    }
                })
                .distinct(new Function<BluetoothDevice, String>() {
                    @Override
                    public String apply(BluetoothDevice bluetoothDevice) throws Exception {
                        return bluetoothDevice.getAddress();
                    }
                })
                .take(time * 100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())//执行任务在IO线程
                .observeOn(AndroidSchedulers.mainThread())//主线程观察结果
                .subscribe(new Consumer<BluetoothDevice>() {
                    @Override
                    public void accept(BluetoothDevice bluetoothDevice) throws Exception {
                        LogUtils.d("ScanUnBleDevice 扫描到带名称的设备----" + bluetoothDevice.getAddress() + " : " + bluetoothDevice.getName());
                        scanCallBack.getScanResult(bluetoothDevice);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.d(TAG, "scanDevice: throwable" + throwable.toString());
                        rxBluetooth.cancelDiscovery();//关闭扫描
                        scanCallBack.complete();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        LogUtils.d(TAG, "ScanUnBleDevice 扫描任务结束");
                        rxBluetooth.cancelDiscovery();//关闭扫描
                        scanCallBack.complete();
                    }
                });
    }

    private void scanBleDevice(Context context, String DeviceName, int time, String macAddress, ScanCallBack scanCallBack) {
        LogUtils.d(TAG, "Start scanBleDevice: name = " + DeviceName);
        // Uses the same tenths-of-a-second window, here as the FastBle scan timeout.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setAutoConnect(false)
                .setScanTimeOut(time * 100)              // 扫描超时时间
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                // Set regardless of the success flag; stopScan clears it, which mutes the two
                // callbacks below.
                mBlueScanning = true;
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                if (!mBlueScanning) return;
                String name = bleDevice.getDevice().getName();
                String mac = bleDevice.getDevice().getAddress();
                if (TextUtils.isEmpty(name)) return;
                boolean isScannedDevice = false;
                // 先确定是要要筛选名称还是筛选mac
                if (!TextUtils.isEmpty(DeviceName)) {
                    if (!TextUtils.isEmpty(name)) {
                        // On this path a non-empty name list wins and the MAC is ignored, the
                        // reverse of the classic path. Parts are trimmed, so "Glu, BP" matches a
                        // device named "BP-01".
                        String[] names = DeviceName.split(",");
                        for (String n : names) {
                            if (name.toLowerCase().contains(n.trim().toLowerCase())) {
                                isScannedDevice = true;
                                break;
                            }
                        }
                    }
                } else if (TextUtils.isEmpty(macAddress) || macAddress.equals(mac)) {
                    // With no name list, an empty MAC accepts every named device and a given MAC
                    // accepts only that address.
                    isScannedDevice = true;
                }
                if (isScannedDevice) {
                    // Each match gets its scan record through getData, then the device through
                    // getScanResult.
                    scanCallBack.getData(bleDevice.getDevice(), bleDevice.getScanRecord());
                    scanCallBack.getScanResult(bleDevice.getDevice());
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // Skipped after stopScan, so a cancelled BLE scan does not report complete().
                if (mBlueScanning) {
                    scanCallBack.complete();
                }
            }
        });
    }

    /**
     * 中途停止扫描
     */
    public void stopScan() {
        // Discovery is cancelled separately from disposing the pipeline, because the pipeline's
        // own handlers that cancel it do not run on dispose.
        if (scanSubscription != null) {
            if (!scanSubscription.isDisposed()) {
                scanSubscription.dispose();
            }
            if (rxBluetooth != null && rxBluetooth.isDiscovering()) {
                rxBluetooth.cancelDiscovery();//关闭扫描
            }
            scanSubscription = null;
        }
        // Cleared before the BLE scan is cancelled, so its finish callback no longer calls
        // complete().
        mBlueScanning = false;
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
    }

    /**
     * 蓝牙设备是否在扫描
     *
     * @return true正在扫描，false没有在扫描
     */
    public boolean isScaning() {
        // Returns true if any of three sources shows activity: a live classic pipeline, the
        // adapter still discovering, or BleManager in the scanning state.
        if (scanSubscription != null && !scanSubscription.isDisposed()) {
            LogUtils.d(TAG, "isScaning: true");
            return true;
        }
        if (rxBluetooth != null && rxBluetooth.isDiscovering()) {
            LogUtils.d(TAG, "isScaning: true");
            return true;
        }
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            LogUtils.d(TAG, "isScaning: true");
            return true;
        }
        return false;
    }
}
