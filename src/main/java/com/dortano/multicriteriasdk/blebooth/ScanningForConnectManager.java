/*
 * Runs a repeating background scan that records which Bluetooth devices are currently in range, so
 * the classic connect tasks know when a device is worth connecting to. startScanning sets up a
 * timer, and each tick calls scanBluetoothDevices. That method skips the scan while paused, or
 * when both BlueboothManager and BleCenterManager report every device connected; otherwise it
 * picks BLE or classic mode. Each scan's results replace the MAC-to-name map that isBeScanned
 * reads. Every found device, data packet and completion is forwarded to the two registered
 * callbacks. finish stops the scanner and the timer so that startScanning can start again.
 */
package com.dortano.multicriteriasdk.blebooth;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.dortano.multicriteriasdk.MulticriteriaSDKManager;
import com.dortano.multicriteriasdk.ScanCallBack;
import com.dortano.multicriteriasdk.ScanManager;
import com.dortano.multicriteriasdk.bluebooth.BlueboothManager;
import com.dortano.multicriteriasdk.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * 功能描述：持续扫描用于检测设备连接状态的类
 */
public class ScanningForConnectManager{
    public static final String TAG = "ScanningForConnectManager";
    /**
     * 记录已经扫描到的设备（MAC地址 -> 设备名），用于检测设备是否在附近
     */
    private final HashMap<String, String> mScanedDeviceList = new HashMap<>();
    private Observable<Long> mObservable;
    private Disposable mSubscription;
    protected ScanCallBack mBleSnCallBack;
    protected ScanCallBack mUnBleSnCallBack;
    /**
     * 是否暂停扫描
     */
    protected boolean isPause;
    /**
     * 扫描倒计时结束开关
     */
    private boolean mIsScaningTerminate = true;

    private static class SingletonHolder {
        private static ScanningForConnectManager instance = null;
    }

    private ScanningForConnectManager (){
    }

    public static ScanningForConnectManager getInstance() {
        if (SingletonHolder.instance == null) {
            SingletonHolder.instance = new ScanningForConnectManager();
        }
        return SingletonHolder.instance;
    }

    public ScanCallBack getBleSnCallBack() {
        return mBleSnCallBack;
    }

    public void setBleSnCallBack(ScanCallBack BleSnCallBack) {
        mBleSnCallBack = BleSnCallBack;
    }

    public ScanCallBack getUnBleSnCallBack() {
        return mUnBleSnCallBack;
    }

    public void setUnBleSnCallBack(ScanCallBack UnBleSnCallBack) {
        mUnBleSnCallBack = UnBleSnCallBack;
    }

    /**
     * 是否暂停扫描
     */
    public void pause(boolean isPause){
        this.isPause = isPause;
    }

    /**
     * 开始周期扫描
     */
    public void startScanning() {
        if (!mIsScaningTerminate) {
            return;
        }
        // Second guard: an undisposed subscription means a timer is still running, so no second
        // one is created.
        if (mObservable != null && mSubscription != null && !mSubscription.isDisposed()) {
            return;
        }

        // The first tick comes after 1 ms, then one every 10000 ms on the io scheduler, with tick
        // values counting up from 0. Handling moves to the single scheduler, so scans run one at a
        // time and in order.
        mObservable = Observable.interval(1, 10000, TimeUnit.MILLISECONDS, Schedulers.io())//每10秒发射一次
                .observeOn(Schedulers.single());
        // Cleared before subscribing, so an error handler that runs at once still leaves it set.
        mIsScaningTerminate = false;
        mSubscription = mObservable
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long time) throws Exception {
                        scanBluetoothDevices(time);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The flag is reset before the retry; without that, the guard at the top
                        // of startScanning would return at once and scanning would never resume.
                        mIsScaningTerminate = true;
                        //短暂延迟后重新开始扫描
                        Thread.sleep(2000);
                        startScanning();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        mIsScaningTerminate = true;
                    }
                });
    }

    /**
     * 正式扫描动作
     * @param time 计时器发射次数
     */
    private void scanBluetoothDevices(long time){

        if (isPause) {
            return;
        }

        boolean isBoolthConnectOk = BlueboothManager.getInstance().isAllConnected();
        boolean isBleConnectOk = BleCenterManager.getInstance().isAllDeviceConnected();
        if(isBleConnectOk && isBoolthConnectOk){
            return;
        }

        boolean isBleScaning = BleCenterManager.getInstance().isScanning;
        boolean invokeBleScan = false;
        // With BLE devices missing, a BLE scan runs on ticks divisible by 3 while BleCenterManager
        // is scanning, and by 2 otherwise. Other ticks go to classic if classic devices are
        // missing, else BLE. Example with BLE scanning and both kinds missing: tick 6 gives 6 % 3
        // == 0, so BLE; tick 7 gives classic. If only BLE devices are missing, every tick is BLE.
        if (!isBleConnectOk && time % (isBleScaning ? 3 : 2) == 0)
            invokeBleScan = true;
        else if (!isBoolthConnectOk)
            invokeBleScan = false;
        else
            invokeBleScan = true;

        StringBuilder record = new StringBuilder();
        for (String key : mScanedDeviceList.keySet()){
            record.append(" {"+key+"："+mScanedDeviceList.get(key)+"}, ");
        }

        LogUtils.i(TAG, "扫描开始，扫描模式：" + (invokeBleScan ? "Ble" : "经典蓝牙")
                + "上次扫描结果："+record.toString());
        // The previous results are logged, then dropped before the new scan, so isBeScanned
        // answers false for every MAC until the new scan reports devices.
        mScanedDeviceList.clear();

        ScanManager.getInstance().scanDevice(MulticriteriaSDKManager.getApplication(), invokeBleScan,
                "", 50, "", new ScanCallBack() {
        @Override
        public void getScanResult(BluetoothDevice device) {
            // Devices without an address are neither recorded nor forwarded to the callbacks.
            if (device != null && !TextUtils.isEmpty(device.getAddress())) {
                //记录一下扫描到的设备
                mScanedDeviceList.put(device.getAddress(), device.getName());

                if(mUnBleSnCallBack != null){
                    mUnBleSnCallBack.getScanResult(device);
                }
                if(mBleSnCallBack != null){
                    mBleSnCallBack.getScanResult(device);
                }
            }
        }

        @Override
        public void getData(BluetoothDevice device, byte[] datas) {
            if(mUnBleSnCallBack != null){
                mUnBleSnCallBack.getData(device, datas);
            }
            if(mBleSnCallBack != null){
                mBleSnCallBack.getData(device, datas);
            }
        }

        @Override
        public void complete() {
            if(mUnBleSnCallBack != null){
                mUnBleSnCallBack.complete();
            }
            if(mBleSnCallBack != null){
                mBleSnCallBack.complete();
            }
        }
    });


    }


    /**
     * 停止扫描
     */
    public void finish() {
        // Stops any active scan before disposing the timer, then resets the flag and both fields
        // so the next startScanning passes its guards.
        if (ScanManager.getInstance().isScaning()) {
            ScanManager.getInstance().stopScan();
        }
        if (mSubscription != null && !mSubscription.isDisposed()) {
            mSubscription.dispose();
        }
        mIsScaningTerminate = true;
        mObservable = null;
        mSubscription = null;
    }
    
    /**
     * 传入一个设备MAC地址获取上次扫描中设备是否有被扫描到
     * @param mac 设备MAC地址
     * @return 是否有被扫描到
     */
    public boolean isBeScanned(String mac){
        return mScanedDeviceList.containsKey(mac);
    }
}
