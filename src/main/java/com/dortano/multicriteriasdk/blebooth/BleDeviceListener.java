package com.dortano.multicriteriasdk.blebooth;

import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;

/**
 * 蓝牙时相关监听
 */
public interface BleDeviceListener {

    /**
     * @param state              处理状态
     */
    void onDeviceStateChange(SNDevice snDevice, BoothDeviceConnectState state);

    /**
     * @param type              交互类型
     * @param data              返回数据
     */
    void onDataComing(SNDevice snDevice, BleDataType type, Object data);

    /**
     * @param step              交互过程
     */
    void onInteractUpdate(SNDevice snDevice, BleStep step);

    /**
     * @param isEnd              是否交互结束
     */
    void onInteractComplete(SNDevice snDevice, Object isEnd);


    /**
     * @param step              错误时处于的交互步骤
     */
    void onInteractError(SNDevice snDevice, Throwable e, BleStep step);
}
