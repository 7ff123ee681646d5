/*
 * Keeps one classic Bluetooth device connected by polling in a loop on its own thread. Every two
 * seconds run checks the pause flag, the current connection, and whether ScanningForConnectManager
 * saw the device in its latest scan. It then opens a client socket through RxBluetooth with the
 * UUID from the message tool. On success the BaseBoothMsgTool gets the connection. Unless the tool
 * reads the stream itself, incoming bytes go to its dealData, and connect and disconnect states
 * are broadcast through SnDeviceReceiver. endTask stops the loop, and the command methods forward
 * to the tool.
 */
package com.dortano.multicriteriasdk.bluebooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.dortano.multicriteriasdk.ScanManager;
import com.dortano.multicriteriasdk.blebooth.ScanningForConnectManager;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.ByteUtil;
import com.dortano.multicriteriasdk.utils.LogUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Set;
import java.util.UUID;

/**
 * 功能描述：经典蓝牙连接任务
 * 用于检测设备连接状态及异常情况下的连接恢复
 */

public class BlueboothConnectTask implements Runnable {

    /**
     * 蓝牙建立socket DTU接口方式连接对象
     */
    private BluetoothConnection bluetoothConnection;
    //日志输出TAG
    private static final String TAG = BlueboothConnectTask.class.getSimpleName();
    //蓝牙采用的标准协议UUID
    private UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final SNDevice snDevice;
    private final Context mContext;
    //判断蓝牙设备是已经处于连接状态
    private Boolean isConnectEd = false;
    //线程是否停止
    private Boolean isTaskRunning = true;
    private final RxBluetooth rxBluetooth;
    private final BaseBoothMsgTool baseBoothMsgTool;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * 是否暂停
     */
    private boolean isPaused = false;

    //循环计时
    private int count = 1;

    /**
     * 构造方法
     * @param snDevice 需要连接经典蓝牙的设备
     * @param baseBoothMsgTool 使用哪种方式的命令对象
     * @param context 上下文
     */
    public BlueboothConnectTask(SNDevice snDevice, BaseBoothMsgTool baseBoothMsgTool, Context context) {
        this.snDevice = snDevice;
        this.mContext = context;
        this.baseBoothMsgTool = baseBoothMsgTool;
        if (baseBoothMsgTool != null) {
            // A non-null tool supplies its own UUID in place of the default.
            this.uuid = baseBoothMsgTool.getUUID();
        }
        this.rxBluetooth = new RxBluetooth(context);
    }

    /**
     * Compares each bonded device's address with the device MAC using exact string equality, so
     * letter case must match.
     */
    public boolean isDeviceBonded() {
        BluetoothAdapter adapter = rxBluetooth.bluetoothAdapter;
        Set<BluetoothDevice> mBluetoothDevices = adapter.getBondedDevices();
        if (mBluetoothDevices.size() > 0) {
            for (BluetoothDevice device : mBluetoothDevices) {
                if (snDevice.getMac().equals(device.getAddress())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 执行循环，检测设备连接状态，如果没连接上进行连接
     */
    @Override
    public void run() {
        try {
            while (isTaskRunning) {
                count++;
                // The sleep comes first, so every pass, including the first, waits two seconds. An
                // interrupt during the sleep ends the task through the catch below.
                Thread.sleep(2000);
                if(isPaused) {
                    // While paused, the connection is closed on every pass and nothing else is
                    // done.
                    closeConnected();
                    continue;
                }
                // Skips the pass when a live connection exists, or when the latest scan did not
                // see this MAC, so connecting waits for the periodic scan to find the device.
                if (isConnectEd && bluetoothConnection != null && bluetoothConnection.connected || !ScanningForConnectManager.getInstance().isBeScanned(snDevice.getMac())) {
                    continue;
                }
                //连接前停止扫描
                if (ScanManager.getInstance().isScaning())
                    ScanManager.getInstance().stopScan();

                final BluetoothDevice currentDevice = rxBluetooth.bluetoothAdapter.getRemoteDevice(snDevice.getMac());
                // Marked before the asynchronous connect. Clearing the disposables drops any
                // attempt still pending from an earlier pass, so at most one connect is in flight.
                isConnectEd = true;
                compositeDisposable.clear();

                //执行连接
                if (!isTaskRunning) {
                    // endTask may have run during the steps above; checking again keeps a new
                    // socket from being opened after it.
                    return;
                }
                if (rxBluetooth.isBluetoothAvailable()) {
                    LogUtils.d(TAG, "执行经典蓝牙设备连接（" + snDevice.getName() + " ：" + snDevice.getMac() + "）");
                    compositeDisposable.add(rxBluetooth.connectAsClient(currentDevice, uuid)
                            .subscribe(new Consumer<BluetoothSocket>() {
                                @Override
                                public void accept(BluetoothSocket socket) throws Exception {
                                    bluetoothConnection = new BluetoothConnection(socket);
                                    // If the task ended while the socket was connecting, the new
                                    // connection is closed at once through endTask.
                                    if (!isTaskRunning) {
                                        endTask();
                                        return;
                                    }
                                    LogUtils.i(TAG, "经典蓝牙设备连接成功（" + snDevice.getName() + " ：" + snDevice.getMac() + "）");
                                    if (bluetoothConnection != null) {
                                        baseBoothMsgTool.preDo(bluetoothConnection);
                                    }
                                    // A tool that observes the byte stream itself takes over here,
                                    // and connected() and the state broadcast below are then left
                                    // to it.
                                    if (baseBoothMsgTool.hasObserveByteStream())
                                        return;

                                    baseBoothMsgTool.connected();
                                    // State 2 is broadcast once the tool has the connection;
                                    // disConnected later broadcasts state 0.
                                    SnDeviceReceiver.sendDeviceStatus(mContext, snDevice, new BoothDeviceConnectState(2));
                                    //用于接收设备传回的数据
                                    bluetoothConnection.observeByteArrayStream().observeOn(Schedulers.computation())
                                            .subscribeOn(Schedulers.computation()).subscribe(new Consumer<byte[]>() {
                                        @Override
                                        public void accept(byte[] readData) throws Exception {
                                            LogUtils.i(TAG, "经典蓝牙设备接收到数据（" + snDevice.getName() + " ：" + snDevice.getMac() + "）----" + ByteUtil.bytes2HexString(readData));
                                            //处理回传的数据
                                            baseBoothMsgTool.dealData(readData);
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            LogUtils.i(TAG, "经典蓝牙设备数据流读取失败（" + snDevice.getName() + " ：" + snDevice.getMac() + "）----" + throwable.toString());
                                            // Both a read error and the end of the stream mark the
                                            // device disconnected, so the next pass of run
                                            // reconnects if the scan still sees the device.
                                            disConnected();
                                        }
                                    }, new Action() {
                                        @Override
                                        public void run() throws Exception {
                                            disConnected();
                                        }
                                    });
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    throwable.printStackTrace();
                                    LogUtils.i(TAG, "经典蓝牙设备连接失败（" + snDevice.getName() + " ：" + snDevice.getMac() + "）----" + throwable.toString());
                                    connectError();
                                }
                            }));
                } else {
                    connectError();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupt, such as the pool shutdown in BlueboothManager.finish, ends the loop.
            isTaskRunning = false;
        }
    }


    /**
     * 蓝牙断开连接处理
     */
    public void disConnected() {
        // Clearing the flag lets run try again on its next pass.
        isConnectEd = false;
        SnDeviceReceiver.sendDeviceStatus(mContext, snDevice, new BoothDeviceConnectState(0));
    }

    /**
     * 蓝牙连接失败的处理
     */
    public void connectError() {
        baseBoothMsgTool.dealConnectError();
        // Unlike disConnected, no state is broadcast here; only the tool is notified.
        isConnectEd = false;
    }

    /**
     * 结束连接操作
     */
    public void endTask() {
        closeConnected();
        // The loop stops once its current sleep ends.
        isTaskRunning = false;
        isPaused = false;
    }

    /**
     * 蓝牙断开连接
     */
    public void closeConnected() {
        if (bluetoothConnection != null) {
            bluetoothConnection.closeConnection();
        }
        // Also disposes a connect attempt that is still pending.
        compositeDisposable.clear();
    }

    /**
     * 执行命令的入口方法
     * @param command 传入执行的方法和参数
     */
    public void exeCmd(Object command) {
        baseBoothMsgTool.exeCmd(command);
    }

    public void pause(boolean isPaused){
        this.isPaused = isPaused;
    }

    public boolean isConnected()
    {
        if (isConnectEd && bluetoothConnection != null && bluetoothConnection.connected)
            return true;
        else
            return false;
    }

    public boolean isNeedConnect(){
        // False once the task has ended or is paused, so BlueboothManager.isAllConnected does not
        // wait on such tasks.
        return isTaskRunning && !isPaused && !isConnected();
    }

    /**
     * 设置设备时间命令
     *
     * @param timeInMillis 当前时间戳
     */
    protected void setTime(long timeInMillis) {
        baseBoothMsgTool.setTime(timeInMillis);
    }

    /**
     * 开始测量
     */
    protected void startMeasuring() {
        baseBoothMsgTool.startMeasuring();
    }

    /**
     * 获取历史数据
     * @param data 历史数据请求参数
     */
    protected void getHistoryData(String data) {
        baseBoothMsgTool.getHistoryData(data);
    }

    /**
     * 清除历史数据
     */
    protected void clearHistoryData() {
        baseBoothMsgTool.clearHistoryData();
    }

    /**
     * 按参数清除历史数据
     * @param data 清除历史数据的参数
     */
    protected void clearHistoryData(String data){
        baseBoothMsgTool.clearHistoryData(data);
    }
}
