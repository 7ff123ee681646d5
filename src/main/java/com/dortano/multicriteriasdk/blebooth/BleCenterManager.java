/*
 * Keeps a pool of BLE devices keyed by MAC address, binds each to a DeviceAdapter built by
 * BleDeviceFactory, and runs a timed heartbeat that starts a connection to one waiting device per
 * tick. connectThenStart(list) fills the pool and adapter map, then starts the heartbeat through
 * connectThread. On each tick, reConnect snapshots the pool, drops devices the system reports as
 * GATT-connected, and hands one remaining device to its adapter. As a ScanCallBack, getScanResult
 * records scanned devices that match a waiting one, and the command methods forward to the adapter
 * bound to the device's MAC. The maps are created in initData, which init calls, so init has to
 * run before the other methods.
 */
package com.dortano.multicriteriasdk.blebooth;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.clj.fastble.BleManager;
import com.dortano.multicriteriasdk.ScanCallBack;
import com.dortano.multicriteriasdk.ScanManager;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.BleDeviceFactory;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * ble连接管理
 */
public class BleCenterManager implements ScanCallBack {
    private static final String TAG = BleCenterManager.class.getSimpleName();
    private Context mContext;
    /**
     * Adapter per MAC: filled by connectThenStart(SNDevice) through boundDeviceWithAdapter and
     * emptied by disConnectDevices and finish; every command method looks its adapter up here.
     */
    private HashMap<String, DeviceAdapter> mBleDeviceDeviceAdapterHashMap;//Mac地址-设备适配器
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Insertion order matters: getConnectDevice takes the first key, and when not scanning it
     * moves that key to the end, so the devices are tried in turn.
     */
    private LinkedHashMap<String, SNDevice> bleDevices;//连接池
    /**
     * Non-null while a heartbeat exists; killConnectThread and an active-subscription check in
     * connectThread both rely on it.
     */
    private Observable<Long> mObservable;//连线心跳
    private Disposable mSubscription;//连线心跳
    /**
     * True when no heartbeat runs; connectThread refuses to start while it is false, and every
     * stop path sets it back to true.
     */
    private boolean reConnectThreadFinied = true;

    /**
     * While true, reConnect returns at once, leaving the pool, the pending set and scanDevices
     * untouched.
     */
    private boolean isPaused = false;
    /**
     * Rebuilt on every tick as the pool minus GATT-connected devices; getScanResult matches
     * against it and isAllDeviceConnected reads it.
     */
    private Map<String, SNDevice> deviceHashMaps;
    /**
     * Devices seen by a scan while they were waiting to connect; when scanning, reConnect draws
     * candidates from here and removes each one once it is tried.
     */
    private final Map<String, SNDevice> scanDevices = new HashMap<>();

    /**
     * Picks where reconnection candidates come from: scan results when true, the pending set
     * itself when false; getScanResult also ignores results while this is false.
     */
    public boolean isScanning = true;

    /**
     * Heartbeat period in milliseconds, used when connectThread builds the interval.
     */
    private long mTime = 1000;

    /**
     * The holder class is loaded only on first access, so the JVM creates the single instance
     * lazily and once.
     */
    public static BleCenterManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static BleCenterManager instance = new BleCenterManager();
    }

    public void pause(boolean pause) {
        isPaused = pause;

    }

    @Override
    public synchronized void getScanResult(BluetoothDevice bluetoothDevice) {
        if (deviceHashMaps == null || !isScanning)
            return;
        Set<String> keys = deviceHashMaps.keySet();
        synchronized (deviceHashMaps) {
            for (String key : keys) {
                SNDevice snDevice = deviceHashMaps.get(key);
                // Compares the scanned address with each pending device's MAC; a device with an
                // empty address is skipped.
                if (!TextUtils.isEmpty(bluetoothDevice.getAddress()) && bluetoothDevice.getAddress().equals(snDevice.getMac())) {
                    LogUtils.i(TAG, "---reConnect--搜索到ble设备加入能搜索到的待连接ble设备列表---=" + bluetoothDevice.toString() + "; " + snDevice.getName());
                    // A MAC is stored once, so repeated advertisements from the same device do not
                    // add copies.
                    if (scanDevices.get(snDevice.getMac()) == null) {
                        LogUtils.i(TAG, "scanDevices.put: " + snDevice.getMac());
                        scanDevices.put(snDevice.getMac(), snDevice);
                    }

                }
            }
        }

    }

    @Override
    public void getData(BluetoothDevice bluetoothDevice, byte[] bytes) {

    }

    @Override
    public void complete() {
        LogUtils.i(TAG, "---reConnect----搜索完成 ，能搜索到的待连接ble设备数目---=" + scanDevices.size());
    }

    /**
     * Keeps the application context, resolves the system adapter, and gives BleManager a 10000 ms
     * operation timeout before it optionally turns Bluetooth on and creates the maps.
     */
    public void init(Application application, boolean isOpenBle) {
        mContext = application;
        mBluetoothAdapter = getDefaultAdapter(application);
        BleManager.getInstance().init(application);
        BleManager.getInstance()
                .enableLog(false)
                .setOperateTimeout(10000);
        if (isOpenBle)
            openBluetooth();
        initData();
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Replaces both maps with empty ones, so a second call drops existing pool entries and adapter
     * bindings without disconnecting them.
     */
    public void initData() {
        // 所有的设备的manager集合
        mBleDeviceDeviceAdapterHashMap = new HashMap<>();
        //所有Ble设备集合
        bleDevices = new LinkedHashMap<>();
    }

    /**
     * 将设备加入连接池并创建适配器，然后启动连接心跳
     *
     * @throws EasyBleException
     */
    public synchronized void connectThenStart(List<SNDevice> list) throws EasyBleException {
        // An empty or null list returns without starting the heartbeat.
        if (list == null || list.size() == 0)
            return;
        for (SNDevice d : list) {
            //加入连接适配池子
            bleDevices.put(d.getMac(), d);
            connectThenStart(d);
        }
        // Starts the heartbeat only after every device and adapter is in place, so the first tick
        // sees the full pool.
        connectThread();
    }

    public void isScanning(boolean isScanning) {
        this.isScanning = isScanning;
    }

    /**
     * 关闭对应设备连接
     */
    public synchronized void disConnectDevices(List<SNDevice> list) {
        // The list must not be null. Only devices already in the pool are acted on: disconnect
        // first while the adapter is still bound, then drop the pool entry and the binding.
        for (SNDevice d : list) {
            LogUtils.d(TAG, "disconnectDevice ------要移除的：" + d.toSimpleString());
            SNDevice snDevice = bleDevices.get(d.getMac());
            if (snDevice != null) {
                LogUtils.d(TAG, "disconnectDevice ----已经移除：" + snDevice.toSimpleString());
                disconnectDevice(snDevice);
                bleDevices.remove(d.getMac());
                removeAdapter(snDevice);
            }
        }
        // Once the pool is empty, the heartbeat is stopped so ticks do not keep running with
        // nothing to connect.
        if (bleDevices.size() == 0)
            killConnectThread();
    }

    /**
     * 停止重连 心跳
     */
    public void killConnectThread() {
        // Does nothing when no heartbeat exists. Clearing the pending set makes
        // isAllDeviceConnected report true afterwards.
        if (mSubscription == null)
            return;
        if (deviceHashMaps != null)
            deviceHashMaps.clear();
        reConnectThreadFinied = true;
        mSubscription.dispose();
        mSubscription = null;
        mObservable = null;
    }

    /**
     * 停止删除所有蓝牙连接
     */
    public synchronized void removeAll() {
        // Calls removeDevice on each bound adapter but keeps the pool and adapter map entries, so
        // the heartbeat can still reconnect these devices later.
        for (String key : bleDevices.keySet()) {
            removeDevices(bleDevices.get(key));
        }
    }

    /**
     * 关闭所有连接
     */
    public synchronized void finish() {
        // With an empty pool it returns at once, so it neither stops the heartbeat nor disconnects
        // BleManager devices in that case.
        if (bleDevices.size() == 0)
            return;
        LogUtils.d(TAG, "finish: 关闭所有ble连接");
        removeAll();
        mBleDeviceDeviceAdapterHashMap.clear();
        bleDevices.clear();
        killConnectThread();
        BleManager.getInstance().disconnectAllDevice();

    }

    /**
     * 为设备创建并绑定适配器（已绑定则跳过）
     */
    private void connectThenStart(SNDevice device) {
        // Any exception from the factory or adapter is logged and swallowed; the device stays in
        // the pool without an adapter, so each reconnect attempt only logs an error.
        try {
            DeviceAdapter blueToothDeviceAdapter = getBoundAdapter(device);
            if (blueToothDeviceAdapter == null) {
                blueToothDeviceAdapter = BleDeviceFactory.make(this, device).buildDeviceAdapter();
                if (blueToothDeviceAdapter != null) {
                    boundDeviceWithAdapter(device, blueToothDeviceAdapter);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "connectThenStart: " + device.toSimpleString() + " " + e.toString());
        }

    }

    /**
     * 断开设备连接
     */
    private void disconnectDevice(SNDevice device) {
        DeviceAdapter blueToothDeviceAdapter = getBoundAdapter(device);
        if (blueToothDeviceAdapter != null) {
            LogUtils.d(TAG, "disconnectDevice ----------=" + device.toSimpleString());
            blueToothDeviceAdapter.disconnect();
        } else {
            LogUtils.i(TAG, "disconnectDevice no adapter error...");
        }
    }

    /**
     * 移除设备
     */
    private void removeDevices(SNDevice device) {
        DeviceAdapter blueToothDeviceAdapter = getBoundAdapter(device);
        if (blueToothDeviceAdapter != null) {
            blueToothDeviceAdapter.removeDevice();
        } else {
            LogUtils.i(TAG, "removeDevices no adapter error...");
        }
    }

    /**
     * 重连设备，正在扫描时先停止扫描
     *
     * @param device 连接设备信息
     */
    private void reconnectDevice(SNDevice device) {
        // Stops a running scan before connecting, so the scan and the connection attempt do not
        // run at the same time.
        DeviceAdapter blueToothDeviceAdapter = getBoundAdapter(device);
        if (blueToothDeviceAdapter != null) {
            if (ScanManager.getInstance().isScaning()) {
                LogUtils.d(TAG, "reconnectDevice" + "----" + device.toSimpleString() + "  ble蓝牙连接，终止扫描");
                ScanManager.getInstance().stopScan();
            }
            blueToothDeviceAdapter.connectThenStart(device);
        } else {
            LogUtils.i(TAG, "reconnectDevice no adapter error..." + device.toSimpleString());
        }
    }

    /**
     * Like the methods below, it forwards to the adapter bound to the device's MAC and only logs
     * when none is bound; the adapter's exceptions are caught and logged here.
     */
    public void setDeviceTime(SNDevice device, long millis) {
        DeviceAdapter blueToothDeviceAdapter = getBoundAdapter(device);
        if (blueToothDeviceAdapter != null) {
            LogUtils.d(TAG, "setDeviceTime ----------=" + device.toSimpleString());
            try {
                blueToothDeviceAdapter.setTime(millis);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.d(TAG, "setDeviceTime: " + e.toString());
            }
        } else {
            LogUtils.i(TAG, "setDeviceTime no adapter error...");
        }
    }

    public void startUpgrade(SNDevice device, File file) {
        DeviceAdapter blueToothDeviceAdapter = getBoundAdapter(device);
        if (blueToothDeviceAdapter != null) {
            LogUtils.d(TAG, "startUpgrade ----------=" + device.toSimpleString());
            try {
                blueToothDeviceAdapter.startUpgrade(file);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.d(TAG, "startUpgrade: " + e.toString());
            }
        } else {
            LogUtils.i(TAG, "startUpgrade no adapter error...");
        }
    }

    public void stopUpgrade(SNDevice device) {
        DeviceAdapter blueToothDeviceAdapter = getBoundAdapter(device);
        if (blueToothDeviceAdapter != null) {
            LogUtils.d(TAG, "stopUpgrade ----------=" + device.toSimpleString());
            try {
                blueToothDeviceAdapter.stopUpgrade();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.d(TAG, "stopUpgrade: " + e.toString());
            }
        } else {
            LogUtils.i(TAG, "stopUpgrade no adapter error...");
        }
    }

    public void startMeasuring(SNDevice device) {
        DeviceAdapter blueToothDeviceAdapter = getBoundAdapter(device);
        if (blueToothDeviceAdapter != null) {
            LogUtils.d(TAG, "startMeasuring ----------=" + device.toSimpleString());
            try {
                blueToothDeviceAdapter.startMeasuring();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.d(TAG, "startMeasuring: " + e.toString());
            }
        } else {
            LogUtils.i(TAG, "startMeasuring no adapter error...");
        }
    }

    public void getVersionInfo(SNDevice device) {
        DeviceAdapter blueToothDeviceAdapter = getBoundAdapter(device);
        if (blueToothDeviceAdapter != null) {
            LogUtils.d(TAG, "getVersionInfo ----------=" + device.toSimpleString());
            try {
                blueToothDeviceAdapter.getVersionInfo();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.d(TAG, "getVersionInfo: " + e.toString());
            }
        } else {
            LogUtils.i(TAG, "getVersionInfo no adapter error...");
        }
    }

    /**
     * Unlike the wrapped forwarders above, this one and the history and serial-number methods
     * below have no try/catch, so an adapter exception reaches the caller.
     */
    public void getHistoryData(SNDevice device, String orderNumber) {
        DeviceAdapter blueToothDeviceAdapter = getBoundAdapter(device);
        if (blueToothDeviceAdapter != null) {
            LogUtils.d(TAG, "getHistoryData ----------=" + device.toSimpleString());
            blueToothDeviceAdapter.getHistoryData(orderNumber);
        } else {
            LogUtils.i(TAG, "getHistoryData no adapter error...");
        }
    }

    @Deprecated
    public void getSerialNumber(SNDevice device, String command) {
        DeviceAdapter blueToothDeviceAdapter = getBoundAdapter(device);
        if (blueToothDeviceAdapter != null) {
            LogUtils.d(TAG, "getSerialNumber ----------=" + device.toSimpleString());
            blueToothDeviceAdapter.getSerialNumber(command);
        } else {
            LogUtils.i(TAG, "getSerialNumber no adapter error...");
        }
    }

    public void getHistoryOrderNumber(SNDevice device, String command) {
        DeviceAdapter blueToothDeviceAdapter = getBoundAdapter(device);
        if (blueToothDeviceAdapter != null) {
            LogUtils.d(TAG, "getHistoryOrderNumber ----------=" + device.toSimpleString());
            blueToothDeviceAdapter.getHistoryOrderNumber(command);
        } else {
            LogUtils.i(TAG, "getHistoryOrderNumber no adapter error...");
        }
    }

    public void getHistoryData(SNDevice device, String command, int num) {
        DeviceAdapter blueToothDeviceAdapter = getBoundAdapter(device);
        if (blueToothDeviceAdapter != null) {
            LogUtils.d(TAG, "getHistoryData ----------=" + device.toSimpleString());
            blueToothDeviceAdapter.getHistoryData(command, num);
        } else {
            LogUtils.i(TAG, "getHistoryData no adapter error...");
        }
    }

    public void clearHistoryData(SNDevice device) {
        DeviceAdapter blueToothDeviceAdapter = getBoundAdapter(device);
        if (blueToothDeviceAdapter != null) {
            LogUtils.d(TAG, "clearHistoryData ----------=" + device.toSimpleString());
            blueToothDeviceAdapter.clearHistoryData();
        } else {
            LogUtils.i(TAG, "clearHistoryData no adapter error...");
        }
    }

    public void clearHistoryData(SNDevice device, String command) {
        DeviceAdapter blueToothDeviceAdapter = getBoundAdapter(device);
        if (blueToothDeviceAdapter != null) {
            LogUtils.d(TAG, "clearHistoryData ----------=" + device.toSimpleString());
            blueToothDeviceAdapter.clearHistoryData(command);
        } else {
            LogUtils.i(TAG, "clearHistoryData no adapter error...");
        }
    }

    /**
     * 对设备执行默认指令
     */
    private void executeCmd(SNDevice device) {
        LogUtils.d(TAG, "executeCmd: ");
        DeviceAdapter blueToothDeviceAdapter = getBoundAdapter(device);
        if (blueToothDeviceAdapter != null) {
            LogUtils.d(TAG, "executeCmd -------=" + device.toString());
            try {
                // Sends command 0 as the default command.
                blueToothDeviceAdapter.executeCmd(0);
            } catch (EasyBleException e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.i(TAG, "executeCmd no adapter error...");
        }
    }

    /**
     * 解析蓝牙数据，转换字节
     *
     * @param device 设备结构体信息
     * @param data   需要解析的蓝牙数据
     */
    private void parseData(SNDevice device, byte[] data) {
        DeviceAdapter blueToothDeviceAdapter = getBoundAdapter(device);
        if (blueToothDeviceAdapter != null) {
            // Passes null as the first argument, so the adapter decodes the bytes without a device
            // reference.
            blueToothDeviceAdapter.parseData(null, data);
        } else {
            LogUtils.i(TAG, "parseData no adapter error..." + " （" + device.getName() + " ：" + device.getMac() + "）");
        }
    }

    /**
     * 设置设备语音开关
     */
    public void setVoiceSwitch(SNDevice device, boolean isOpen) {
        // Silently does nothing when no adapter is bound to the MAC.
        DeviceAdapter blueToothDeviceAdapter = getBoundAdapter(device);
        if (blueToothDeviceAdapter != null) {
            blueToothDeviceAdapter.setVoiceSwitch(isOpen);
        }
    }

    /**
     * 开启系统蓝牙
     */
    private void openBluetooth() {
        LogUtils.d(TAG, "openBluetooth: ");
        // On Android 12 and later, it enables Bluetooth only if BLUETOOTH_CONNECT is granted;
        // otherwise the call is skipped without notice.
        if (!isBluetoothOpen() && mBluetoothAdapter != null) {
            if (isAndroid12()) {
                if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
                    mBluetoothAdapter.enable();
            } else {
                mBluetoothAdapter.enable();
            }
        }
    }

    private boolean isAndroid12() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * 是否已打开蓝牙
     *
     * @return 蓝牙是否已开启
     */
    private boolean isBluetoothOpen() {
        if (mBluetoothAdapter != null)
            return mBluetoothAdapter.isEnabled();
        return false;
    }

    /**
     * 关闭系统蓝牙
     *
     * @return 是否执行关闭操作
     */
    private boolean closeBluetooth() {
        // Returns false without acting when Bluetooth is off or there is no system adapter.
        if (isBluetoothOpen()) {
            if (isAndroid12()) {
                if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)
                    return mBluetoothAdapter.disable();
            }
            return mBluetoothAdapter.disable();
        }
        return false;
    }


    /**
     * 判断手机是否支持 BLE 蓝牙协议
     *
     * @return 是或否
     */
    private boolean isSupportBLE() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * 存储蓝牙设备的adapter
     */
    private void boundDeviceWithAdapter(SNDevice snDevice, DeviceAdapter adapter) {
        // Uses the MAC as the key, so binding a second adapter to the same MAC replaces the first.
        mBleDeviceDeviceAdapterHashMap.put(snDevice.getMac(), adapter);
    }

    private DeviceAdapter getBoundAdapter(SNDevice snDevice) {
        return mBleDeviceDeviceAdapterHashMap.get(snDevice.getMac());
    }

    private void removeAdapter(SNDevice snDevice) {
        mBleDeviceDeviceAdapterHashMap.remove(snDevice.getMac());
    }

    /**
     * 心跳不断检测连接状态
     */
    private void connectThread() {
        LogUtils.d(TAG, "connectThread: Ble设备连接启动");
        // Refuses to start with an empty pool or while the flag says a heartbeat is already
        // running.
        if (bleDevices == null || bleDevices.size() == 0 || !reConnectThreadFinied)
            return;
        // Also refuses to start while a live subscription exists.
        if (mObservable != null && mSubscription != null && !mSubscription.isDisposed())
            return;
        // The first tick comes after 1 ms, then one every mTime ms. The ticks are timed on the io
        // scheduler but delivered on the single scheduler, so reConnect calls never overlap.
        mObservable = Observable.interval(1, mTime, TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(Schedulers.single());
        mSubscription = mObservable.subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                reConnect(aLong);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // After an error, it waits 2 s, resets the flag that connectThread checks, and
                // starts a new heartbeat; the failed subscription is already disposed, so the
                // live-subscription guard does not block the restart.
                Thread.sleep(2000);
                reConnectThreadFinied = true;
                connectThread();
                LogUtils.i(TAG, "连接----connectThread---onError----------=" + throwable.toString());
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                reConnectThreadFinied = true;
                LogUtils.i(TAG, "连接----connectThread-------------");
            }
        });
        // Set only after subscribing, so a later connectThread call becomes a no-op until a stop
        // path resets it.
        reConnectThreadFinied = false;
    }

    /**
     * A running heartbeat is disposed and rebuilt with the new period, for example switching 1000
     * to 3000 ms right away. If none runs, the value only applies at the next connectThread.
     */
    public void setConnectTime(long time) {
        mTime = time;
        if (mSubscription != null && !mSubscription.isDisposed()) {
            mSubscription.dispose();
            reConnectThreadFinied = true;
            connectThread();
        }
        LogUtils.i(TAG, "-----setConnectTime-----" + mTime);

    }

    public static BluetoothAdapter getDefaultAdapter(Context context) {
        BluetoothAdapter adapter = null;
        // Up to API 17 it uses the static default adapter; from API 18 it uses BluetoothManager,
        // so every level is covered. The result can be null on a device without Bluetooth.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        }
        return adapter;
    }

    /**
     * Runs once per heartbeat tick on the single scheduler, so ticks never overlap. It builds
     * deviceHashMaps as the devices still waiting to connect and starts a connection to one of
     * them. It holds this manager's lock, as do the calls that change or walk the pool.
     */
    private synchronized void reConnect(Long aLong) {
        if (isPaused)
            return;
        // With Bluetooth off, it drops all connections, broadcasts state 0 for every pooled device
        // and removes them from their adapters, but keeps the pool, so the devices are retried
        // once Bluetooth is back on.
        if (!isBluetoothOpen()) {
            try {
                BleManager.getInstance().disconnectAllDevice();
            } catch (Exception e) {
            }
            for (String key : bleDevices.keySet()) {
                SnDeviceReceiver.sendDeviceStatus(mContext, bleDevices.get(key),
                        new BoothDeviceConnectState(0));
            }
            removeAll();
            LogUtils.d(TAG, "reConnect: bluetooth is close");
            return;
        }
        //加入待连接集合连接集合
        deviceHashMaps = Collections.synchronizedMap((HashMap<String, SNDevice>) bleDevices.clone());

        if (deviceHashMaps.size() == 0) {
            LogUtils.d(TAG, "reConnect: -----没有需要连接的ble设备-----");
            return;
        }
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null)
            return;
        List<BluetoothDevice> bluetoothDevices = null;
        // On Android 12 and later without BLUETOOTH_CONNECT, the list stays null and the tick ends
        // without trying any device.
        if (isAndroid12()) {
            if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                bluetoothDevices = manager.getConnectedDevices(BluetoothGatt.GATT);
            }
        } else {
            bluetoothDevices = manager.getConnectedDevices(BluetoothGatt.GATT);
        }
        if (bluetoothDevices == null)
            return;
        LogUtils.d(TAG, "reConnect" + "----已经连接的ble设备数目为(包括非sdk连接)----" + bluetoothDevices.size() + " time " + mTime);
        if (bluetoothDevices.size() > 0) {
            // The system's list includes connections made outside this SDK; any pooled MAC among
            // them counts as connected.
            for (BluetoothDevice bluetoothDevice : bluetoothDevices) {
                deviceHashMaps.remove(bluetoothDevice.getAddress());
            }
        }
        if (deviceHashMaps.size() == 0)
            return;
        LogUtils.i(TAG, "reConnect" + "-----是否开启扫描-----" + isScanning);
        // When scanning, a candidate comes only from scanDevices, so a device is tried only after
        // a scan has seen it; with no scan hits the tick does nothing.
        if (isScanning) {
            if (scanDevices.size() > 0) {
                String name = "";
                Set<String> scanKeys = deviceHashMaps.keySet();
                for (String key : scanKeys) {
                    name += deviceHashMaps.get(key).getName() + ",";
                }
                LogUtils.i(TAG, "reConnect" + "----待连接Ble设备数：" + deviceHashMaps.size() + " ----已搜索到ble设备数：" + scanDevices.size() + " 待连接设备名字 :" + name);
                getConnectDevice(scanDevices);
            }
        } else if (deviceHashMaps.size() > 0) {
            String name = "";
            Set<String> scanKeys = deviceHashMaps.keySet();
            for (String key : scanKeys) {
                name += deviceHashMaps.get(key).getName() + ",";
            }
            LogUtils.i(TAG, "reConnect" + "----待连接Ble设备数：" + deviceHashMaps.size() + " 待连接设备名字 :" + name);
            getConnectDevice(deviceHashMaps);
        }
    }

    /**
     * Tries the first key in iteration order. For example, with pending A, B, C and no scanning, A
     * is tried and the pool becomes B, C, A, so B comes first on the next tick.
     */
    private void getConnectDevice(Map<String, SNDevice> items) {
        if (items.size() > 0) {
            String[] strings = items.keySet().toArray(new String[]{});
            SNDevice snDevice = items.get(strings[0]);
            if (snDevice != null) {
                LogUtils.i(TAG, "reConnect" + "----待连接Ble：" + snDevice.getName() + "===" + strings[0]);
                reconnectDevice(snDevice);
            }
            // When scanning, the scan hit is used up and needs a new scan before another try.
            // Otherwise the MAC is moved to the end of the pool to rotate the order.
            if (isScanning) {
                scanDevices.remove(strings[0]);
            } else {
                bleDevices.remove(strings[0]);
                bleDevices.put(strings[0], snDevice);
            }
        }
    }

    /**
     * Returns the first pooled device, in pool order, whose data protocol code equals type, or
     * null when none matches; type must not be null.
     */
    public synchronized SNDevice getDeviceFromType(String type) {
        for (SNDevice device : bleDevices.values()) {
            if (type.equals(device.getDataProtocolCode())) {
                return device;
            }
        }
        return null;
    }

    public void exeCmd(SNDevice device, Object cmd) {
        DeviceAdapter blueToothDeviceAdapter = getBoundAdapter(device);
        if (blueToothDeviceAdapter != null) {
            LogUtils.d(TAG, "exeCmd ----------=" + device.toSimpleString());
            try {
                blueToothDeviceAdapter.executeCmd(cmd);
            } catch (EasyBleException e) {
                e.printStackTrace();
                LogUtils.d(TAG, "exeCmd: " + e.toString());
            }
        } else {
            LogUtils.i(TAG, "exeCmd no adapter error...");
        }
    }

    public boolean isAllDeviceConnected() {
        // Reflects only the last tick's pending set. It returns true before the first tick, after
        // killConnectThread, or when every pooled device is GATT-connected.
        if (deviceHashMaps == null || deviceHashMaps.size() == 0)
            return true;
        return false;
    }


}
