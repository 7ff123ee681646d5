/*
 * Keeps one Bluetooth printer connection for the whole app, through one lazily created instance
 * and state held in static fields (myPrinter, mDevice, isConnected). connect2BlueToothdevice
 * resolves the MAC address and builds a PrinterInstance bound to mHandler. It then either starts
 * bonding and waits for the bond broadcast, or opens the connection on a background thread.
 * mHandler turns result codes into status broadcasts. Code 101 registers an ACL-disconnect
 * receiver, and that receiver posts 103, which reconnects through connect2BlueToothdevice.
 * printTest needs a prior connect, because it uses myPrinter directly.
 */
package com.dortano.multicriteriasdk.other;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.printer.sdk.PrinterInstance;
import com.dortano.R;
import com.dortano.multicriteriasdk.MulticriteriaSDKManager;
import com.dortano.multicriteriasdk.bean.BaseDetectionData;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SnPrintInfo;
import com.dortano.multicriteriasdk.enumtype.DataStatus;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OtherBoothManager {
    private boolean isTaskRunning=true;
    /**
     * Null until the first connect2BlueToothdevice call; it is static, so every caller shares it,
     * and each connect call replaces it.
     */
    public static PrinterInstance myPrinter;

    /**
     * Written from connectThread with the openConnection result and from mHandler; myReceiver
     * reads it to decide whether a disconnect should trigger a reconnect.
     */
    public static boolean isConnected;

    // 外设 蓝牙打印机对象
    private SNDevice snDevices;


    // 配对设备
    private static BluetoothDevice mDevice;

    /**
     * Rebuilt each time message 101 arrives.
     */
    private IntentFilter bluDisconnectFilter;

    // 断开连接广播是否已注册
    private static boolean hasRegDisconnectReceiver;


    /**
     * The holder class is loaded on the first call only, so the instance is created lazily and
     * only once, without explicit locking.
     */
    public static OtherBoothManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static OtherBoothManager instance = new OtherBoothManager();
    }

    /**
     * 连接外设 蓝牙打印机 进行配对
     *
     * @param snDevices
     */
    public void connect2BlueToothdevice(SNDevice snDevices) {

        // snDevices and its MAC must be non-null; getRemoteDevice throws IllegalArgumentException
        // for a malformed address.
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
                snDevices.getMac());
        myPrinter = PrinterInstance.getPrinterInstance(mDevice, mHandler);
        this.snDevices = snDevices;

        // Only an unbonded device goes through pairing; a device that is BONDING or BONDED goes
        // straight to the connection thread.
        if (mDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            pairOrConnect(true);
        } else {
            pairOrConnect(false);
        }
    }

    // 配对或连接
    private void pairOrConnect(boolean pair) {
        if (pair) {
            // 直接创建绑定
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            // The receiver is registered before createBond is invoked, so the bond state change
            // cannot arrive unobserved.
            MulticriteriaSDKManager.getApplication().registerReceiver(boundDeviceReceiver, filter);
            Class<BluetoothDevice> bluclass = BluetoothDevice.class;
            // 取得Method类对像，用invoke获取特定方法对应结果
            // 指定调用的方法
            try {
                // Each reflection failure only prints a stack trace, so the connection attempt
                // ends here with the bond receiver still registered.
                Method deviceMethod = bluclass.getMethod("createBond");
                deviceMethod.invoke(mDevice);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } else {
            // 开启连接
            new connectThread().start();
        }
    }

    // 监听配对状态变化
    private BroadcastReceiver boundDeviceReceiver = new BroadcastReceiver() {
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bond changes for any other device are ignored.
                if (!mDevice.equals(device))
                    return;
                int bondState = device.getBondState();
                switch (bondState) {
                    // Once bonded, the receiver is removed so a later bond change cannot start a
                    // second connection thread.
                    case BluetoothDevice.BOND_BONDED:
                        MulticriteriaSDKManager.getApplication().unregisterReceiver(boundDeviceReceiver);
                        if (myPrinter != null) {
                            new connectThread().start();
                        }
                        break;
                    // A return to BOND_NONE after a failed or rejected pairing removes the
                    // receiver without connecting; BONDING falls to default and keeps waiting.
                    case BluetoothDevice.BOND_NONE:
                        MulticriteriaSDKManager.getApplication().unregisterReceiver(boundDeviceReceiver);
                        break;
                    default:
                        break;
                }
            }
        }
    };


    private class connectThread extends Thread {
        @Override
        public void run() {
            // 连接失败时忽略异常
            try {
                // The blocking openConnection runs off the calling thread; if it throws,
                // isConnected keeps its previous value.
                if (myPrinter != null)
                    isConnected = myPrinter.openConnection();
            } catch (Exception e) {
            }
        }
    }

    public void onDestroy() {
        // The guard flag prevents unregistering a receiver that was never registered, which would
        // make unregisterReceiver throw IllegalArgumentException.
        if (hasRegDisconnectReceiver) {
            MulticriteriaSDKManager.getApplication().unregisterReceiver(myReceiver);
            hasRegDisconnectReceiver = false;
            isTaskRunning = false;
        }

    }

    public BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // Assumes the broadcast always carries an action, since action is dereferenced without
            // a null check.
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                //判断如果断开的是已连接设备才重连
                if (device != null && myPrinter != null && isConnected&&device.equals(mDevice)) {
                    // Code 103 is the only message posted within this class; mHandler is also
                    // handed to PrinterInstance, which is the source of 101, 102 and 104.
                    mHandler.obtainMessage(103).sendToTarget();
                }
            }

        }
    };
    // handler
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    // 连接成功，注册断开连接广播
                    SnDeviceReceiver.sendDeviceStatus(MulticriteriaSDKManager.getApplication(),snDevices, new BoothDeviceConnectState(2));
                    isConnected = true;
                    bluDisconnectFilter = new IntentFilter();
                    bluDisconnectFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                    // The registration is repeated on every 101.
                    MulticriteriaSDKManager.getApplication().registerReceiver(myReceiver, bluDisconnectFilter);
                    hasRegDisconnectReceiver = true;
                    break;
                case 102:
                    SnDeviceReceiver.sendDeviceStatus(MulticriteriaSDKManager.getApplication(),snDevices, new BoothDeviceConnectState(0));
                    isConnected = false;
                    // A failed connection reports state 0 and starts the full connect path again
                    // with the same device.
                    connect2BlueToothdevice(snDevices);

                    break;
                // Code 104 only clears the flag, with no status broadcast and no reconnect.
                case 104:
                    isConnected = false;
                    break;
                case 103:
                    // 更改状态并重新连接
                    SnDeviceReceiver.sendDeviceStatus(MulticriteriaSDKManager.getApplication(),snDevices, new BoothDeviceConnectState(0));
                    isConnected = false;
                    connect2BlueToothdevice(snDevices);
                    break;
                default:
                    break;
            }

        }
    };
    // 断开连接
    public void disConnectDevices() {
        // isConnected is cleared afterwards, so a disconnect broadcast handled after this returns
        // fails myReceiver's check and does not trigger a reconnect.
        if ( myPrinter != null)
            myPrinter.closeConnection();
        //更改状态
        SnDeviceReceiver.sendDeviceStatus(MulticriteriaSDKManager.getApplication(),snDevices, new BoothDeviceConnectState(0));
        isConnected = false;
    }
    /**
     * 打印机打印
     * @param snPrintInfo 打印模板
     */
    public void printTest(SnPrintInfo snPrintInfo) {
        // myPrinter must already exist from connect2BlueToothdevice, or this throws
        // NullPointerException.
        myPrinter.initPrinter();
        // 标题
        myPrinter.setPrinter(13, 1);
        myPrinter.setFont(0, 1, 1, 1, 0);
        myPrinter.printText(snPrintInfo.getPrintTitle());

        // 内容
        myPrinter.setPrinter(1, 3);
        myPrinter.setFont(0, 0, 0, 0, 0);
        myPrinter.setPrinter(13, 1);
        myPrinter.printText(snPrintInfo.getPrintContent());
        //值：
        myPrinter.setPrinter(1, 2);
        myPrinter.setPrinter(13, 1);
        myPrinter.setFont(0, 1, 3, 0, 0);
        myPrinter.printText(snPrintInfo.getTestValue());
        myPrinter.printText(" " + snPrintInfo.getTestUnit());

        //时间
        myPrinter.setPrinter(1, 2);
        myPrinter.setPrinter(13, 1);
        myPrinter.setFont(0, 0, 0, 0, 0);
        myPrinter.printText(snPrintInfo.getTestTime());


        // 标语
        myPrinter.setPrinter(1, 2);
        myPrinter.setPrinter(13, 2);
        myPrinter.setFont(0, 0, 0, 0, 0);
        myPrinter.printText(snPrintInfo.getSlogan());
        //进纸
        myPrinter.setPrinter(1, 7);
        //获取打印机的状态
        int printingStatus = myPrinter.getPrintingStatus(500);
        BaseDetectionData baseDetectionData=new BaseDetectionData();
        if (printingStatus == 0) {
            baseDetectionData.setCode(DataStatus.ERRORSTAYUS.getCode());
            baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.print_fail));
        } else {

            baseDetectionData.setCode(DataStatus.REALTIMESTATUS.getCode());
            baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.print_success));
        }
        // The print outcome goes out through the same data channel as measurements, with the third
        // argument left null.
        SnDeviceReceiver.sendDeviceData(MulticriteriaSDKManager.getApplication(),snDevices,null,baseDetectionData);

    }
}
