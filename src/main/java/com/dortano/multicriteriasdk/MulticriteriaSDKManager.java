/*
 * Static entry point of the SDK that forwards each call to singleton managers. The init variants
 * store the Application and initialize BroadCastmanager, BleCenterManager, BlueboothManager and
 * ScanManager, and initAndAuthentication adds an HTTP authorization request afterwards.
 * startConnect routes each device by its data protocol code: "POS_printer_ble" devices go to
 * OtherBoothManager and all others go to BleCenterManager, after which ScanningForConnectManager
 * starts scanning. Commands, upgrades and history requests go per device to BleCenterManager.
 * finishAll tears the managers down and empties the shared connection-state map.
 */
package com.dortano.multicriteriasdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dortano.multicriteriasdk.auth.AuthStatusListener;
import com.dortano.multicriteriasdk.bean.StandardBodyData;
import com.dortano.multicriteriasdk.blebooth.BleCenterManager;
import com.dortano.multicriteriasdk.blebooth.ScanningForConnectManager;
import com.dortano.multicriteriasdk.bluebooth.BlueboothManager;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.PharmacyInfo;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SnPrintInfo;
import com.dortano.multicriteriasdk.network.BaseCallBack;
import com.dortano.multicriteriasdk.network.HttpUtils;
import com.dortano.multicriteriasdk.other.OtherBoothManager;
import com.dortano.multicriteriasdk.tool.CalculationData;
import com.dortano.multicriteriasdk.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 启动 蓝牙连接连接
 * 进行 设备扭勾
 * 发送指令
 */
public class MulticriteriaSDKManager {
    /**
     * All members are static, so an instance carries no state of its own.
     */
    public MulticriteriaSDKManager() {

    }

    /**
     * Set by every init variant; getString falls back to an empty string while it is still null.
     */
    private static Application mApplication;
    private final static String TAG = MulticriteriaSDKManager.class.getSimpleName();


    /**
     * 初始化 BroadCast
     *
     * @param context
     */
    public static void init(Application context) {
        // This variant passes true for isOpenTestAlg to BleCenterManager and never calls
        // setConnectTime.
        mApplication = context;
        BroadCastmanager.getInstance().init(context);
        BleCenterManager.getInstance().init(context, true);
        BlueboothManager.getInstance().init(context);
        ScanManager.getInstance().init(context);
    }

    /**
     * //配置连接时长
     */
    public static void init(long connectTime, Application context) {
        LogUtils.i(TAG, "初始化" );
        mApplication = context;
        BroadCastmanager.getInstance().init(context);
        BleCenterManager.getInstance().init(context, true);
        // The connect time is applied only after BleCenterManager.init, the same order the
        // four-argument variant uses.
        BleCenterManager.getInstance().setConnectTime(connectTime);
        BlueboothManager.getInstance().init(context);
        ScanManager.getInstance().init(context);
    }

    //设置是否返回矫正数据
    public static void init(boolean isOpenTestAlg, Application context) {
        LogUtils.i(TAG, "初始化" );
        mApplication = context;
        BroadCastmanager.getInstance().init(context);
        // isOpenTestAlg takes the place of the fixed true that the plain init passes.
        BleCenterManager.getInstance().init(context, isOpenTestAlg);
        BlueboothManager.getInstance().init(context);
        ScanManager.getInstance().init(context);
    }

    //配置连接时长 和设置是否矫正数据
    public static void init(long connectTime, boolean isOpenTestAlg, Application context) {
        LogUtils.i(TAG, "初始化" );
        mApplication = context;
        BroadCastmanager.getInstance().init(context);
        BleCenterManager.getInstance().init(context, isOpenTestAlg);
        BleCenterManager.getInstance().setConnectTime(connectTime);
        BlueboothManager.getInstance().init(context);
        ScanManager.getInstance().init(context);
    }

    public static void initAndAuthentication(Application context, AuthStatusListener mCallBack) {
        init(context);
        // Authorization starts only once every manager is initialized, and its outcome is reported
        // through mCallBack.
        authentication(mCallBack);
    }

    public static void initAndAuthentication(long connectTime, Application context, AuthStatusListener mCallBack) {
        init(connectTime, context);
        authentication(mCallBack);
    }

    public static void initAndAuthentication(boolean isOpenTestAlg, Application context, AuthStatusListener mCallBack) {
        init(isOpenTestAlg, context);
        authentication(mCallBack);

    }

    public static void initAndAuthentication(long connectTime, boolean isOpenTestAlg, Application context, AuthStatusListener mCallBack) {
        init(connectTime, isOpenTestAlg, context);
        authentication(mCallBack);
    }

    public static void authentication(AuthStatusListener mCallBack) {
        LogUtils.i(TAG, "启动鉴权app" );
        HttpUtils.sdkAuthorization(mCallBack);
    }

    public static Application getApplication() {

        return mApplication;
    }

    public static String getString(int resId, Object... formatArgs) {
        // Returns "" instead of throwing when no init has stored an Application yet.
        return mApplication != null ? mApplication.getString(resId, formatArgs) : "";
    }

    /**
     * 回调监听
     *
     * @param callBack
     */

    public static void addSnCallBack(SnCallBack callBack) {
        // Depends on an earlier init, because BroadCastmanager builds its LocalBroadcastManager
        // from the context stored there.
        BroadCastmanager.getInstance().addSnDeviceCallback(callBack);
    }

    public static void getStandardBodyData(StandardBodyData bodyData, BaseCallBack baseCallBack) {
        HttpUtils.getStandardBodyData(bodyData, baseCallBack);

    }


    public static void setAgencyInfo(PharmacyInfo agencyInfo) {
        // Overwrites the single shared value in Constants, so the last call wins for every reader.
        Constants.mAgencyInfo = agencyInfo;
    }

    /**
     * 打开扫描 板块
     *
     * @param deviceList
     */
    public static void startConnect(List<SNDevice> deviceList) {
        // Passes no callback, so whatever callbacks are already registered stay in place.
        startConnect(deviceList, null);
    }

    public static void startConnect(List<SNDevice> deviceList, SnCallBack callBack) {
        try {
            // The callback is registered before the list check, so even a null or empty list still
            // registers it.
            if (callBack != null){
                BroadCastmanager.getInstance().addSnDeviceCallback(callBack);
            }
            // With no devices, nothing connects and scanning is not started.
            if (deviceList == null || deviceList.size() == 0) {
                return;
            }
            List<SNDevice> bleMeterDevices = new ArrayList<>();
            List<SNDevice> classicalBlueToothList = new ArrayList<>();
            List<SNDevice> otherBlueToothdevices = new ArrayList<>();
            for (int i = 0; i < deviceList.size(); i++) {
                SNDevice device = deviceList.get(i);
                String dataProtocolCode = device.getDataProtocolCode();
                // Example: a device whose code is "POS_printer_ble" is connected at once through
                // OtherBoothManager and left out of bleMeterDevices, while a device with any other
                // code, or a null code, is added to bleMeterDevices.
                if ("POS_printer_ble".equals(dataProtocolCode)) {
                    OtherBoothManager.getInstance().connect2BlueToothdevice(device);
                } else {
                    bleMeterDevices.add(device);
                }
                LogUtils.i(TAG, "待连接的BLE设备数：" + device.getName() );
            }
            LogUtils.i(TAG, "\n待连接的BLE设备数：" + bleMeterDevices.size() + "\n经典蓝牙设备数：" + classicalBlueToothList.size() + "\n其它蓝牙设备数：" + otherBlueToothdevices.size() );


            BleCenterManager.getInstance().connectThenStart(bleMeterDevices);
            BlueboothManager.getInstance().connectThenStart(classicalBlueToothList);
            // BleCenterManager is set as the scanner's callback before startScanning, so scan
            // results reach it from the start.
            ScanningForConnectManager.getInstance().setBleSnCallBack(BleCenterManager.getInstance());
            ScanningForConnectManager.getInstance().startScanning();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "startConnect: ----error-----" + e.toString() );
        }
    }


    /**
     * 配置扫描区域
     *
     * @param deviceList
     */
    public static void startConnect(List<SNDevice> deviceList, boolean isLowEnergyScan, SnCallBack callBack) {
        // The scan mode is set on BleCenterManager before delegating, so it applies to this
        // connection attempt.
        BleCenterManager.getInstance().isScanning(isLowEnergyScan);
        startConnect(deviceList, callBack);
    }


    /**
     * 断开设备连接
     *
     * @param deviceList
     */
    public static void disConectDevice(List<SNDevice> deviceList) {
        try {
            LogUtils.i(TAG, "断开设备连接");
            // A null or empty list returns without touching any manager.
            if (deviceList == null || deviceList.size() == 0) {
                return;
            }
            List<SNDevice> bleMeterDevices = new ArrayList<>();
            ArrayList<SNDevice> classicalBlueToothList = new ArrayList<>();
            List<SNDevice> otherBlueToothdevices = new ArrayList<>();
            for (int i = 0; i < deviceList.size(); i++) {
                SNDevice device = deviceList.get(i);
                String dataProtocolCode = device.getDataProtocolCode();
                // For a printer entry, this disconnects and destroys everything in
                // OtherBoothManager rather than only that device, and it runs again for each
                // printer in the list.
                if ("POS_printer_ble".equals(dataProtocolCode)) {
                    OtherBoothManager.getInstance().disConnectDevices();
                    OtherBoothManager.getInstance().onDestroy();


                } else {
                    bleMeterDevices.add(device);
                }
            }


            // Only non-printer devices reach BleCenterManager here, in the same way startConnect
            // sorts them.
            BleCenterManager.getInstance().disConnectDevices(bleMeterDevices);
            BlueboothManager.getInstance().disConnectDevices(classicalBlueToothList);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "startConnect: ----error-----" + e.toString() );
        }

    }


    /**
     * 发送指令
     *
     * @param device
     * @param val
     */
    public static void exeCmd(SNDevice device, Object val) {
        // A null device is ignored silently, and the same holds for the other per-device methods
        // below.
        if (device == null) return;
        try {
            String dataProtocolCode = device.getDataProtocolCode();
            // Printers are skipped here; they take commands through the SnPrintInfo overload.
            if (!"POS_printer_ble".equals(dataProtocolCode)) {
                BleCenterManager.getInstance().exeCmd(device, val);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "exeCmd: ----error-----" + e.toString() );
        }

    }

    public static void exeCmd(SNDevice device, SnPrintInfo snPrintInfo) {
        if (device == null) return;
        try {
            String dataProtocolCode = device.getDataProtocolCode();
            // Only printer devices act on this overload; for any other protocol the call does
            // nothing.
            if ("POS_printer_ble".equals(dataProtocolCode)) {
                OtherBoothManager.getInstance().printTest(snPrintInfo);

            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "exeCmd: ----error-----" + e.toString() );
        }

    }

    /**
     * 启动设备测量模式，返回实时数据
     * 仅限部分设备
     *
     * @param device
     */
    public static void startMeasuring(SNDevice device) {
        if (device == null) return;
        try {
            // Every device goes to BleCenterManager whatever its protocol code.
            device.getDataProtocolCode();

            BleCenterManager.getInstance().startMeasuring(device);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "exeCmd: ----error-----" + e.toString() );
        }
    }

    public static void startUpgrade(SNDevice device, File file) {
        try {

            // Logging happens before the null check, so a null device is logged and then ignored.
            Log.d(TAG, "startUpgrade" + device);
            if (device == null || file == null) return;
            String dataProtocolCode = device.getDataProtocolCode();
            LogUtils.d(TAG, "startUpgrade" + dataProtocolCode);
            // Only "pch_50_ble" devices are upgraded; a null protocol code throws here and ends up
            // in the catch below.
            if (dataProtocolCode.equals("pch_50_ble")) {
                BleCenterManager.getInstance().startUpgrade(device, file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "startUpgrade: ----error-----" + e.toString() );
        }
    }


    public static void stopUpgrade(SNDevice device) {
        if (device == null) return;
        try {
            String dataProtocolCode = device.getDataProtocolCode();
            // The same protocol check applies as in startUpgrade, so stopping only affects
            // "pch_50_ble" devices.
            if (dataProtocolCode.equals("pch_50_ble")) {
                BleCenterManager.getInstance().stopUpgrade(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "stopUpgrade: ----error-----" + e.toString() );
        }
    }

    public static void getVersionInfo(SNDevice device) {
        if (device == null) return;
        try {
            // Has no protocol filter, so every device goes to BleCenterManager.
            BleCenterManager.getInstance().getVersionInfo(device);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "stopUpgrade: ----error-----" + e.toString() );
        }
    }

    /**
     * 同步设备时间
     *
     * @param device
     */
    public static void setDeviceTime(SNDevice device, long timeStamp) {
        if (device == null) return;
        // Unlike most methods here, there is no try/catch, so exceptions from BleCenterManager
        // reach the caller.
        BleCenterManager.getInstance().setDeviceTime(device, timeStamp);
    }

    /**
     * 获取用户 序列号
     *
     * @param device
     * @param id     历史数据 进行同步时需要
     */
    @Deprecated
    public static void getSerialNumber(SNDevice device, String id) {
        if (device == null) return;
        // A null or empty id becomes "0001" before the request is sent.
        id = TextUtils.isEmpty(id) ? "0001" : id;
        device.getDataProtocolCode();
        BleCenterManager.getInstance().getSerialNumber(device, id);
    }

    /**
     * 获取历史测量记录数量
     *
     * @param device
     * @param userIdIndex 历史数据 进行同步时需要
     */
    public static void getHistoryOrderNumber(SNDevice device, String userIdIndex) {
        if (device == null) return;
        userIdIndex = TextUtils.isEmpty(userIdIndex) ? "0001" : userIdIndex;
        device.getDataProtocolCode();
        // Sends the same BleCenterManager.getSerialNumber request as the deprecated
        // getSerialNumber, with the same "0001" default.
        BleCenterManager.getInstance().getSerialNumber(device, userIdIndex);
    }

    /**
     * 获取所有历史数据
     *
     * @param device
     * @param userIdIndex
     */
    public static void getHistoryData(SNDevice device, String userIdIndex) {
        if (device == null) return;
        userIdIndex = TextUtils.isEmpty(userIdIndex) ? "0001" : userIdIndex;
        // A null or empty userIdIndex falls back to "0001", the same default the other history
        // calls use.
        BleCenterManager.getInstance().getHistoryData(device, userIdIndex);
    }

    public static void getHistoryData(SNDevice device, String userIdIndex, int historyRecordId) {
        if (device == null) return;
        userIdIndex = TextUtils.isEmpty(userIdIndex) ? "0001" : userIdIndex;
        device.getDataProtocolCode();
        // Requests a single record selected by historyRecordId instead of all history.
        BleCenterManager.getInstance().getHistoryData(device, userIdIndex, historyRecordId);
    }


    public static CalculationData getCalculationData() {
        // Returns the shared CalculationData singleton, not a new object.
        return CalculationData.getInstance();
    }


    public static void clearHistoryData(SNDevice device) {
        if (device == null) return;
        device.getDataProtocolCode();
        BleCenterManager.getInstance().clearHistoryData(device);
    }

    public static void clearHistoryData(SNDevice device, String deviceKey) {
        if (device == null) return;
        deviceKey = TextUtils.isEmpty(deviceKey) ? "0001" : deviceKey;
        // A null or empty deviceKey falls back to "0001" before the clear request is sent.
        BleCenterManager.getInstance().clearHistoryData(device, deviceKey);
    }


    /*
     *
     * 设置语音开关
     * 部分设备支持
     *
     * @param device
     * @param voiceSwitchstate
     *
     */
    public static void setVoiceSwitch(SNDevice device, boolean voiceSwitchstate) {
        if (device == null) return;
        String dataProtocolCode = device.getDataProtocolCode();
        // Only "sino_standard_ble_01" devices get the voice setting; for other protocols the call
        // does nothing.
        if ("sino_standard_ble_01".equals(dataProtocolCode)) {
            BleCenterManager.getInstance().setVoiceSwitch(device, voiceSwitchstate);

        }
    }

    /**
     * 注销蓝牙设备连接
     * 清除回调
     */
    public static void finishAll() {

        try {
            LogUtils.i(TAG, "注销连接");
            // All teardown steps share one try block, so if one throws, the steps after it,
            // including clearing stateHashMap, are skipped.
            BroadCastmanager.getInstance().finish();
            BleCenterManager.getInstance().finish();
            BlueboothManager.getInstance().finish();
            ScanningForConnectManager.getInstance().finish();
            ScanManager.getInstance().finish();
            stateHashMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "finishAll: ----error-----" + e.toString() );
        }

    }

    /**
     * Shared and publicly writable map of connection states keyed by string; finishAll empties it.
     */
    public static Map<String, BoothDeviceConnectState> stateHashMap = new HashMap<>();


    public static void scanDevice(Context context, String mac, boolean isInterCeptFlag, int timeout, ScanCallBack callBack) {
        // ScanManager takes isInterCeptFlag before the name filter, which is null here, and mac last.
        ScanManager.getInstance().scanDevice(context, isInterCeptFlag, null, timeout, mac, callBack);
    }

    public static void stopScan() {
        LogUtils.i(TAG, "stopScan-----");
        // Stops only ScanManager's scan; ScanningForConnectManager keeps running until it is
        // paused or finished.
        ScanManager.getInstance().stopScan();
    }

    public static void setLogHandler(LogUtils.LogListener logListener) {
        // Replaces the single static listener that LogUtils holds, so only the most recent handler
        // is kept.
        LogUtils.mLogListener = logListener;
    }


    public static void onPause() {
        LogUtils.i(TAG, "暂停所有蓝牙连接");
        // Pauses three managers, while ScanManager is not paused; onResume undoes the same three
        // with false.
        BleCenterManager.getInstance().pause(true);
        BlueboothManager.getInstance().pause(true);
        ScanningForConnectManager.getInstance().pause(true);
    }

    public static void onResume() {
        LogUtils.i(TAG, "恢复所有蓝牙连接");
        BleCenterManager.getInstance().pause(false);
        BlueboothManager.getInstance().pause(false);
        ScanningForConnectManager.getInstance().pause(false);
    }


    public static void main(String[] args) {
    }
}
