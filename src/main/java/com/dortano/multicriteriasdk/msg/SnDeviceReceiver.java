/*
 * Carries device events from the BLE adapters to the app's single SnCallBack inside the process.
 * The static send methods pack an SNDevice plus a connection state, detection state or reading
 * into an Intent with one of three action strings, then post it through LocalBroadcastManager.
 * onReceive matches the same action strings, reads the extras back under the same keys and calls
 * the callback. A callback must be set with setSnCallBack before events arrive, or they are logged
 * and dropped. Data events are also uploaded over HTTP, and connection states are recorded in
 * MulticriteriaSDKManager.stateHashMap by MAC address.
 */
package com.dortano.multicriteriasdk.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dortano.multicriteriasdk.Constants;
import com.dortano.multicriteriasdk.MulticriteriaSDKManager;
import com.dortano.multicriteriasdk.SnCallBack;
import com.dortano.multicriteriasdk.bean.BaseDetectionData;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.DeviceDetectionState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.network.HttpUtils;
import com.dortano.multicriteriasdk.utils.LogUtils;
import com.dortano.multicriteriasdk.utils.SecretUtils;

/**
 * 设备广播接收器<br>
 * 设备状态<br>
 * 设备数据
 **/
public class SnDeviceReceiver extends BroadcastReceiver {

    /**
     * Extra keys shared by the send methods and onReceive; changing a key on one side alone would
     * make onReceive read null for that extra.
     */
    public static final String DEVICE_TYPE = "device_type";
    public static final String DEVICE_STATUS = "device_status";
    public static final String DEVICE_DATA = "device_data";
    public static final String DEVICE_ORIGINAL_DATA = "device_original_data";
    public static final String DEVICE_DETECTION_STATUS = "device_detection_status";

    private static final String TAG = SnDeviceReceiver.class.getSimpleName();

    /**
     * The one listener: setting another replaces it, and while it is null every broadcast is
     * dropped in onReceive.
     */
    private SnCallBack mSnCallBack;

    public void setSnCallBack(SnCallBack snCallBack) {
        this.mSnCallBack = snCallBack;

    }

    /**
     * After this, onReceive returns at its null check, so later events are lost rather than
     * queued.
     */
    public void removeAllCallBack() {
        this.mSnCallBack = null;
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        LogUtils.d(TAG, "onReceive: " + action);
        if (mSnCallBack == null) {
            LogUtils.d(TAG, "no snCallBask impl");
            return;
        }

        // Every action carries the device under DEVICE_TYPE, and without it nothing is dispatched.
        // This includes a data broadcast sent with a null device, since sendDeviceData does not
        // check for one.
        SNDevice snDevice = (SNDevice) intent.getSerializableExtra(DEVICE_TYPE);

        if (snDevice == null) {
            return;
        }


        if ("sn_action_device_connect_status".equals(action)) {
            // 设备连接状态
            LogUtils.d(TAG, "onReceive: snDevice=" + snDevice.toString());
            BoothDeviceConnectState connectState = intent.getParcelableExtra(DEVICE_STATUS);
            // The callback sees the new state before the shared map is updated, so a callback that
            // reads stateHashMap for this MAC still gets the previous state.
            mSnCallBack.onDeviceStateChange(snDevice, connectState);
            MulticriteriaSDKManager.stateHashMap.put(snDevice.getMac(), connectState);
        } else if ("sn_action_device_data".equals(action)) {
            // 设备数据
            LogUtils.d(TAG, "onReceive: snDevice=" + snDevice.toString());
            BaseDetectionData baseDectionData = intent.getParcelableExtra(DEVICE_DATA);
            String orginalData = intent.getStringExtra(DEVICE_ORIGINAL_DATA);
            try {
                // The key is rewritten in place only while it still starts with "K", so later data
                // broadcasts skip this step. The reading and its raw data are then uploaded. A
                // failure is only logged, and the data is still delivered.
                if (Constants.AUTH_RESULT_RSA_PUBLIC_KEY.startsWith("K")) {
                    Constants.AUTH_RESULT_RSA_PUBLIC_KEY = SecretUtils.encryptAndDecrypt(Constants.AUTH_RESULT_RSA_PUBLIC_KEY,
                            android.util.Base64.NO_WRAP);
                }
                HttpUtils.uploadResult(snDevice, baseDectionData, orginalData);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(TAG, e.getMessage());
            }

            // Runs after the upload attempt, whether or not that attempt threw.
            mSnCallBack.onDataComing(snDevice, baseDectionData);
        } else if ("sn_action_device_detection_status".equals(action)) {
            DeviceDetectionState deviceDetectionState = intent.getParcelableExtra(DEVICE_DETECTION_STATUS);
            mSnCallBack.onDetectionStateChange(snDevice, deviceDetectionState);
        }

    }

 

    /**
     * Unlike the two status senders, this does not check snDevice; a null device reaches onReceive
     * and is dropped there.
     */
    public static void sendDeviceData(Context context, SNDevice snDevice, String orginalData, BaseDetectionData baseDectionData) {
        Intent intent = new Intent("sn_action_device_data");
        intent.putExtra(DEVICE_TYPE, snDevice);
        intent.putExtra(DEVICE_DATA, baseDectionData);
        intent.putExtra(DEVICE_ORIGINAL_DATA, orginalData);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * A null device returns without broadcasting; a null state is still passed through as the
     * extra.
     */
    public static void sendDeviceStatus(Context context, SNDevice snDevice, BoothDeviceConnectState deviceState) {
        if (snDevice == null) return;
        Intent intent = new Intent("sn_action_device_connect_status");
        intent.putExtra(DEVICE_TYPE, snDevice);
        intent.putExtra(DEVICE_STATUS, deviceState);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Same pattern as sendDeviceStatus, with the detection state under DEVICE_DETECTION_STATUS and
     * its own action string.
     */
    public static void sendDeviceDetectionStatus(Context context, SNDevice snDevice, DeviceDetectionState deviceDetectionState) {
        if (snDevice == null) return;
        Intent intent = new Intent("sn_action_device_detection_status");
        intent.putExtra(DEVICE_TYPE, snDevice);
        intent.putExtra(DEVICE_DETECTION_STATUS, deviceDetectionState);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
