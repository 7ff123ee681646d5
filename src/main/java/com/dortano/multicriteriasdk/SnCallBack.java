package com.dortano.multicriteriasdk;

import com.dortano.multicriteriasdk.bean.BaseDetectionData;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.DeviceDetectionState;
import com.dortano.multicriteriasdk.entity.SNDevice;

/**
 * What the app hears from its devices: readings and other reports, connection changes, and
 * detection states.
 */
public interface SnCallBack {
    void onDataComing(SNDevice snDevice, BaseDetectionData baseDetectionData);

    void onDeviceStateChange(SNDevice snDevice, BoothDeviceConnectState boothDeviceConnectState);

    void onDetectionStateChange(SNDevice snDevice, DeviceDetectionState deviceDetectionState);
}
