/*
 * Base Bluetooth LE adapter built on FastBle. It connects to an SNDevice by MAC, broadcasts
 * connection state through SnDeviceReceiver, and after a successful connect subscribes to the
 * first notify and indicate characteristics of the first service. Every received packet is handed
 * to parseData. The isConnecting flag blocks overlapping connect attempts. Writes use the service
 * UUID stored during subscription, so they only target the device's service after
 * enableNotification or enableIndicator has found a non-empty UUID list. Most command methods are
 * empty defaults; protocol helpers such as assemblyData, setError and setResut serve concrete
 * adapters.
 */
package com.dortano.multicriteriasdk.blebooth;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.ResutInfo;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.ByteUtil;
import com.dortano.multicriteriasdk.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public abstract class DefaultDeviceAdapter extends BleGattCallback implements DeviceAdapter<DeviceDetectionData> {

    private final String TAG = DefaultDeviceAdapter.class.getSimpleName();

    protected BleCenterManager mBleCenterManager;

    /**
     * Set only in onConnectSuccess, so it stays null until the first connection succeeds; notify,
     * indicate, write, MTU and disconnect calls all pass it to BleManager.
     */
    private BleDevice bleDevice;

    /**
     * Assigned only in onConnectSuccess and never reset to null, so after a disconnect it still
     * refers to the last connection's GATT, which initAdapter and onConnectFail close again.
     */
    private BluetoothGatt mGatt;
    private BoothDeviceConnectState preState = new BoothDeviceConnectState(0);

    /**
     * True from setupConnection until onConnectFail, onDisConnected, a notify or indicate failure
     * with a stored GATT, or removeDevice; connectThenStart refuses to start while it is true.
     */
    private boolean isConnecting = false;

    private SNDevice snDevice;

    /**
     * Empty until enableNotification or enableIndicator copies the first service UUID into it;
     * every write method uses it as the service argument.
     */
    private String serverUUid = "";

    /**
     * The manager supplies the Context used for permission checks and status broadcasts.
     */
    public DefaultDeviceAdapter(BleCenterManager bleCenterManager) {
        this.mBleCenterManager = bleCenterManager;
    }

    @Override
    public void onStartConnect() {

    }

    /**
     * 连接Ble设备
     */
    private void setupConnection() {
        LogUtils.i(TAG, "setupConnection: 连接Ble设备：（" + snDevice.getName() + "：" + snDevice.getMac() + "）");
        // Raised before connect is requested so a second connectThenStart arriving during the
        // attempt is ignored; this object is the GATT callback that receives the result.
        isConnecting = true;
        BleManager.getInstance().connect(snDevice.getMac(), this);
    }

    /**
     * Closes any GATT left from a previous connection before connecting again. On API 31+ the
     * close needs BLUETOOTH_CONNECT; without that permission the old GATT is left open and the new
     * connect still proceeds.
     */
    private void initAdapter() {
        if (mGatt != null) {
            if (isAndroid12()) {
                if (ActivityCompat.checkSelfPermission(mBleCenterManager.getmContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    mGatt.close();
                }
            } else {
                mGatt.close();
            }
        }
        setupConnection();
    }

    @Override
    public void onConnectFail(BleDevice bleDevice, BleException exception) {
        // Clearing the flag lets a later connectThenStart retry; the GATT closed here is the one
        // kept from an earlier successful connection, if any.
        LogUtils.i(TAG, "onConnectFail: 连接Ble设备：（" + snDevice.getName() + "：" + snDevice.getMac() + "）" + exception.getDescription());
        isConnecting = false;
        if (mGatt != null) {
            if (isAndroid12()) {
                if (ActivityCompat.checkSelfPermission(mBleCenterManager.getmContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    mGatt.close();
                }
            } else {
                mGatt.close();
            }
        }
    }

    /**
     * Build.VERSION_CODES.S is API level 31, from which the BLUETOOTH_CONNECT runtime permission
     * applies.
     */
    private boolean isAndroid12() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    @Override
    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
        this.mGatt = gatt;
        // State 2 is broadcast as soon as the link is up, before any subscription has been made.
        SnDeviceReceiver.sendDeviceStatus(mBleCenterManager.getmContext(), snDevice, new BoothDeviceConnectState(2));
        LogUtils.i(TAG, "onConnectSuccess " + "Ble设备（" + snDevice.getName() + "----" + bleDevice.getName() + "：" + bleDevice.getMac() + "）连接成功");
        this.bleDevice = bleDevice;
        // The 500 ms sleep runs on RxJava's shared single-thread scheduler rather than the
        // callback thread; notify is then set up before indicate, one after the other on that same
        // thread.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                Thread.sleep(500);
                enableNotification();
                enableIndicator();
            }
        }).subscribeOn(Schedulers.single()).subscribe();
    }

    @Override
    public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
        // State 0 is broadcast on both active and passive disconnects. The GATT passed in, not
        // mGatt, is closed, and the flag is cleared last so a new connect can start.
        LogUtils.i(TAG, "onDisConnected " + "Ble设备（" + snDevice.getName() + "----" + bleDevice.getName() + "：" + bleDevice.getMac() + "）断开连接");
        SnDeviceReceiver.sendDeviceStatus(mBleCenterManager.getmContext(), snDevice, new BoothDeviceConnectState(0));
        if (isAndroid12()) {
            if (ActivityCompat.checkSelfPermission(mBleCenterManager.getmContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                gatt.close();
            }
        } else {
            gatt.close();
        }
        isConnecting = false;
    }

    /**
     * 处理数据
     *
     * @param event
     * @param bytes
     */
    @Override
    public void processReceivedCommand(byte[] event, byte[] bytes) {

    }

    @Override
    public void enableNotification() {
        // Only element 0 of each UUID array is used. If either array is null or empty, the method
        // returns before any subscription, so preDo is not scheduled from this path.
        LogUtils.d(TAG, "enableNotification: ");
        UUID[] notificationUUIDs = notificationUUIDs();
        UUID[] serverUUIDs = serverUUIDs();
        if (notificationUUIDs == null || notificationUUIDs.length == 0 || serverUUIDs == null || serverUUIDs.length == 0) {
            return;
        }

        // Stored for later writes; enableIndicator stores the same value again.
        serverUUid = serverUUIDs[0].toString();

        BleManager.getInstance().notify(bleDevice, serverUUIDs[0].toString(), notificationUUIDs[0].toString(), new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                LogUtils.i(TAG, "onNotifySuccess ：通知成功（" + snDevice.getName() + "）");
                // preDo runs about one second after the subscription succeeds, on the single
                // scheduler. When both notify and indicate succeed, preDo is scheduled twice.
                Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                        Thread.sleep(1000);
                        preDo();
                    }
                }).subscribeOn(Schedulers.single()).subscribe();
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                LogUtils.i(TAG, "onNotifyFailure ：设备连接错误（" + snDevice.getName() + "）  exception：" + exception.toString());
                // Failure only tears down the link if a GATT was stored by onConnectSuccess.
                // The GATT is closed in onDisConnected, once the disconnect is reported.
                if (mGatt != null) {
                    isConnecting = false;
                    if (isAndroid12()) {
                        if (ActivityCompat.checkSelfPermission(mBleCenterManager.getmContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                            mGatt.disconnect();
                        }
                    } else {
                        mGatt.disconnect();
                    }
                }
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                // The raw packet is always logged in hex, whatever isHandleLogByChild returns.
                Log.e("ssssss", ByteUtil.bytes2HexString(data));
                // The detailed log line needs bleDevice for its name and MAC and can be turned off
                // by overriding isHandleLogByChild.
                if (bleDevice != null && !isHandleLogByChild()) {
                    LogUtils.i(TAG, "Notify ：收到来自设备（" + snDevice.getName() + "----" + bleDevice.getName() + " ：" + bleDevice.getMac() + "）的消息 ：" + ByteUtil.bytes2HexString(data));
                }
                // Notifications carry no separate event bytes, so parseData receives null as its
                // first argument.
                parseData(null, data);
            }
        });
    }

    /**
     * Hook; returning true stops this base class from writing the per-packet detail log.
     */
    protected boolean isHandleLogByChild() {
        return false;
    }

    /**
     * Called about one second after a notify or indicate subscription succeeds, on the single
     * scheduler thread; the default does nothing.
     */
    protected void preDo() {

    }

    /**
     * Same flow as enableNotification, but for indications: first service, first indicator UUID,
     * delayed preDo on success, and disconnect on failure when a GATT is stored.
     */
    @Override
    public void enableIndicator() {
        UUID[] indicatorUUIDs = indicatorUUIDs();
        UUID[] serverUUIDs = serverUUIDs();
        if (indicatorUUIDs == null || indicatorUUIDs.length == 0 || serverUUIDs == null || serverUUIDs.length == 0) {
            return;
        }
        serverUUid = serverUUIDs[0].toString();
        BleManager.getInstance().indicate(bleDevice, serverUUIDs[0].toString(), indicatorUUIDs[0].toString(), new BleIndicateCallback() {
            @Override
            public void onIndicateSuccess() {
                LogUtils.i(TAG, "onIndicateSuccess ：（" + snDevice.getName() + "）");
                Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                        Thread.sleep(1000);
                        preDo();
                    }
                }).subscribeOn(Schedulers.single()).subscribe();
            }

            @Override
            public void onIndicateFailure(BleException exception) {
                LogUtils.i(TAG, "onIndicateFailure ：（" + snDevice.getName() + "）");
                // Only the disconnect is requested here; the GATT itself is closed later in
                // onDisConnected.
                if (mGatt != null) {
                    isConnecting = false;
                    if (isAndroid12()) {
                        if (ActivityCompat.checkSelfPermission(mBleCenterManager.getmContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                            mGatt.disconnect();
                        }
                    } else {
                        mGatt.disconnect();
                    }
                }
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                if (!isHandleLogByChild()) {
                    LogUtils.i(TAG, "Indicate ：收到来自设备（" + snDevice.getName() + "----" + bleDevice.getName() + " ：" + bleDevice.getMac() + "）的消息 ：" + ByteUtil.bytes2HexString(data));
                }
                parseData(null, data);
            }
        });
    }

    @Override
    public void disconnect() {
        LogUtils.d(TAG, "disconnect: ");
        try {
            // Any exception from the library, including one caused by bleDevice still being null,
            // is swallowed.
            BleManager.getInstance().disconnect(bleDevice);
        } catch (Exception e) {

        }
    }

    @Override
    public void connectThenStart(SNDevice snDevice) {
        LogUtils.i(TAG, "connectThenStart: ");
        // A call made while a connect attempt or a live connection holds the flag is dropped, not
        // queued.
        if (isConnecting) {
            LogUtils.i(TAG, "connectThenStart: 连接未断开");
            return;
        }
        // The device must be stored before initAdapter, because setupConnection reads its MAC.
        setupDevice(snDevice);
        initAdapter();
    }

    @Override
    public void reConnect() {
        // Reuses the device stored by the last connectThenStart and skips the isConnecting check.
        LogUtils.d(TAG, "reConnect: ");
        initAdapter();
    }

    @Override
    public void removeDevice() {
        // The flag is cleared before the disconnect completes, so a new connectThenStart is
        // accepted even before onDisConnected arrives.
        isConnecting = false;
        disconnect();
    }

    public void setupDevice(SNDevice snDevice) {
        this.snDevice = snDevice;
    }

    /**
     * Measuring, upgrade, clearing, time, voice and read requests are empty defaults here.
     */
    @Override
    public void startMeasuring() {

    }

    @Override
    public void startUpgrade(File file) {
    }

    @Override
    public void stopUpgrade() {

    }

    @Override
    public void clearHistoryData() {

    }

    @Override
    public void getDeviceTime() {

    }

    @Override
    public void setTime(long timestamp) {

    }

    @Override
    public void setVoiceSwitch(boolean enable) {

    }

    @Override
    public void readCharacteristic(UUID serviceUUID) {

    }

    @Override
    public void readCharacteristic(UUID serviceUUID, BleStep bleStep) {

    }

    @Override
    public void writeCharacteristic(UUID serviceUUID, byte[] cmd) {
        try {
            // The serviceUUID argument is passed in FastBle's write-characteristic position, while
            // the service comes from serverUUid. Failures are only logged.
            BleManager.getInstance().write(bleDevice, serverUUid, serviceUUID.toString(), cmd, new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int code, int msg, byte[] data) {
                }

                @Override
                public void onWriteFailure(BleException exception) {
                    LogUtils.d(TAG, "onWriteFailure: " + exception.toString());
                }
            });
        } catch (Exception e) {
            LogUtils.d(TAG, "writeCharacteristic: " + e.getMessage());
        }
    }

    @Override
    public void writeCharacteristic(UUID serviceUUID, byte[] cmd, boolean isFirstPackage) {
        try {
            // In FastBle this overload passes isFirstPackage as the split flag, asks that each
            // packet wait for the previous one to succeed, and sets a 1 ms gap between packets.
            BleManager.getInstance().write(bleDevice, serverUUid, serviceUUID.toString(), cmd, isFirstPackage, true, 1, new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int code, int msg, byte[] data) {

                }

                @Override
                public void onWriteFailure(BleException exception) {
                    LogUtils.d(TAG, "onWriteFailure: " + exception.toString());
                }
            });
        } catch (Exception e) {
            LogUtils.d(TAG, "writeCharacteristic: " + e.getMessage());
        }
    }

    @Override
    public void writeCharacteristic(UUID serviceUUID, byte[] cmd, int index) {

    }

    @Override
    public void writeCharacteristic(UUID serviceUUID, byte[] cmd, int warnRetryTime, int delay, TimeUnit unit) {

    }

    @Override
    public void writeCharacteristic(UUID serviceUUID, byte[] cmd, BleStep bleStep) {
        try {
            // The bleStep argument is not used, and write failures pass silently.
            BleManager.getInstance().write(bleDevice, serverUUid, serviceUUID.toString(), cmd, new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int code, int msg, byte[] data) {

                }

                @Override
                public void onWriteFailure(BleException exception) {

                }
            });
        } catch (Exception e) {
            LogUtils.d(TAG, "writeCharacteristic: " + e.getMessage());
        }
    }

    @Override
    public void writeCharacteristic(UUID serviceUUID, byte[] cmd, int warnRetryTime, BleStep bleStep, int delay, TimeUnit unit) {

    }

    @Override
    public void writeCharacteristic(UUID serviceUUID, byte[] cmd, int index, BleStep bleStep) {
        // The command is logged in hex before writing; index and bleStep do not affect the write.
        LogUtils.i(TAG, "writeCharacteristic: (" + snDevice.getName() + "----" + snDevice.getMac() + "----" + serviceUUID + "：" + ByteUtil.bytesToHexString(cmd));
        try {
            BleManager.getInstance().write(bleDevice, serverUUid, serviceUUID.toString(), cmd, new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int code, int msg, byte[] data) {
                }

                @Override
                public void onWriteFailure(BleException exception) {

                }
            });
        } catch (Exception e) {
            LogUtils.d(TAG, "writeCharacteristic: " + e.getMessage());
        }
    }

    protected void setMtu() {
        // Requests a 512-byte MTU; neither success nor failure is acted upon.
        BleManager.getInstance().setMtu(bleDevice, 512, new BleMtuChangedCallback() {
            @Override
            public void onSetMTUFailure(BleException exception) {
            }

            @Override
            public void onMtuChanged(int mtu) {

            }
        });
    }

    /**
     * Maps device error codes 0 to 9 to a message and a code "E-0" to "E-9". Any other value,
     * including negative bytes, leaves bleRealData unchanged.
     */
    protected void setError(DeviceDetectionData bleRealData, byte error) {
        switch (error) {
            case 0:
                bleRealData.setErrorMsg("仪器异常");
                bleRealData.setErrorCode("E-0");
                break;
            case 1:
                bleRealData.setErrorMsg("电力不足");
                bleRealData.setErrorCode("E-1");
                break;
            case 2:
                bleRealData.setErrorMsg("超过仪器测试温度范围");
                bleRealData.setErrorCode("E-2");
                break;
            case 3:
                bleRealData.setErrorMsg("错误操作，比如使用用过的试条");
                bleRealData.setErrorCode("E-3");
                break;
            case 4:
                bleRealData.setErrorMsg("校正码检测失败");
                bleRealData.setErrorCode("E-4");
                break;
            case 5:
                bleRealData.setErrorMsg("仪器吸入样本到测试完成之间，拔条");
                bleRealData.setErrorCode("E-5");
                break;
            case 6:
                bleRealData.setErrorMsg("仪器参数错误");
                bleRealData.setErrorCode("E-6");
                break;
            case 7:
                bleRealData.setErrorMsg("吸样不足");
                bleRealData.setErrorCode("E-7");
                break;
            case 8:
                bleRealData.setErrorMsg("吸样不畅");
                bleRealData.setErrorCode("E-8");
                break;
            case 9:
                bleRealData.setErrorMsg("红细胞压积异常");
                bleRealData.setErrorCode("E-9");
                break;
            default:
                break;
        }
    }

    /**
     * 组装数据
     *
     * @param cmd1
     * @param cmd2
     * @param data
     * @return
     */
    protected String assemblyData(String cmd1, String cmd2, String data) {
        // Builds a hex frame: the 534E header, a length, cmd1, cmd2, data and a one-byte checksum.
        // The result is uppercased.
        StringBuffer parsedata = new StringBuffer();
        parsedata.append("534E");
        // The appended "00" counts the checksum byte in the length. For cmd1 01, cmd2 02 and empty
        // data, the bytes are 01 02 00, so the length is 3.
        parsedata.append(ByteUtil.intToHex(ByteUtil.hexString2Bytes(cmd1 + cmd2 + data + "00").length));
        parsedata.append(cmd1);
        parsedata.append(cmd2);
        parsedata.append(data);
        // The checksum covers the length byte and the command and data bytes, but not the 534E
        // header; in the example above the sum is 3 + 1 + 2 = 6.
        byte[] checkedBytes = ByteUtil.hexString2Bytes(ByteUtil.intToHex(ByteUtil.hexString2Bytes(cmd1 + cmd2 + data + "00").length) + cmd1 + cmd2 + data);
        int sum = 0;
        for (byte b : checkedBytes) {
            // Java bytes are signed, so any byte of 0x80 or above lowers the sum.
            sum += b;
        }
        String checksum = ByteUtil.intToHex(sum);
        // Keeping only the last two hex digits reduces a longer sum to its low byte.
        if (checksum.length() > 2) {
            parsedata.append(checksum.substring(checksum.length() - 2));
        } else {
            parsedata.append(checksum);
        }
        return parsedata.toString().toUpperCase();
    }

    protected ResutInfo setResut(String value, String unit) {
        // Returns null only when the value is empty and there is no unit; a value with no unit
        // still yields a result, with its unit left unset.
        if (TextUtils.isEmpty(value) && unit == null) {
            return null;
        }
        ResutInfo resutInfo = new ResutInfo();
        resutInfo.setValue(value);
        if (unit != null) {
            resutInfo.setUnit(unit);
        }
        return resutInfo;
    }
    protected ResutInfo setResut(String value, String unit,String originalResult) {
        if (TextUtils.isEmpty(value) && unit == null) {
            return null;
        }
        ResutInfo resutInfo = new ResutInfo();
        resutInfo.setValue(value);
        // The original result is always copied, even when null.
        resutInfo.setIndicatorOriginalResult(originalResult);
        if (unit != null) {
            resutInfo.setUnit(unit);
        }
        return resutInfo;
    }

    /**
     * History, serial-number and version requests are empty defaults here.
     */
    @Override
    public void getHistoryOrderNumber(String description) {

    }

    @Override
    public void getHistoryData(String description) {

    }

    @Override
    public void getHistoryData(String description, int historyCount) {

    }

    @Override
    @Deprecated
    public void getSerialNumber(String description) {

    }

    @Override
    public void getVersionInfo() {

    }

    @Override
    public void clearHistoryData(String description) {

    }
}
