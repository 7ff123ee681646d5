/*
 * Decodes ASCII temperature frames from a BLE thermometer into a realtime reading and broadcasts
 * it through SnDeviceReceiver.sendDeviceData instead of returning it. The UUID methods tell the
 * base adapter which service and notification characteristic to use. supportedNames matches
 * devices by the SNDevice's BLE name prefix. The adapter sends no commands, and its processData
 * and executeCmd do nothing.
 */
package com.dortano.multicriteriasdk.msg.ailikang;

import android.text.TextUtils;

import com.dortano.multicriteriasdk.bean.BaseDetectionData;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleCenterManager;
import com.dortano.multicriteriasdk.blebooth.DefaultDeviceAdapter;
import com.dortano.multicriteriasdk.blebooth.EasyBleException;
import com.dortano.multicriteriasdk.entity.IndicatorResultsInfo;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.enumtype.DataStatus;
import com.dortano.multicriteriasdk.enumtype.ProjectType;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.ByteUtil;
import com.dortano.multicriteriasdk.utils.JsonUtils;
import com.dortano.multicriteriasdk.utils.TimerHelper;

import java.util.UUID;

/**
 * 体温计蓝牙数据解析<br/>
 */
public class AiLiKangThermometerAdapter extends DefaultDeviceAdapter {
    private static final String TAG = AiLiKangThermometerAdapter.class.getSimpleName();
    private SNDevice snDevice;


    public AiLiKangThermometerAdapter(BleCenterManager bleCenterManager, SNDevice snDevice) {
        super(bleCenterManager);
        this.snDevice = snDevice;
    }

    @Override
    public DeviceDetectionData parseData(UUID uuid, byte[] data) {
        // Empty text or a frame shorter than 7 bytes is ignored.
        String result = ByteUtil.bytes2ASC(data);

        if (!TextUtils.isEmpty(result) && data.length >= 7) {
            // Only frames of the form "DT", then '4', then '1' are readings. For the text
            // "DT41365", substring(4,6) gives "36" and charAt(6) gives '5', so msg is "36.5".
            if (result.startsWith("DT") && result.charAt(3) == '1' && result.charAt(2) == '4') {
                String msg = result.substring(4, 6) + "." + result.charAt(6);

                BaseDetectionData baseDectionData = new BaseDetectionData();
                DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
                IndicatorResultsInfo indicatorResultsInfo = new IndicatorResultsInfo();
                indicatorResultsInfo.setT(setResut(msg, null));
                // The test time is the phone's current time, not a time read from the frame.
                deviceDetectionData.setTestTime(TimerHelper.getNowSystemTimeToSecond());
                deviceDetectionData.setResult(indicatorResultsInfo);
                deviceDetectionData.setType(ProjectType.T.getName());
                baseDectionData.setCode(DataStatus.REALTIMESTATUS.getCode());
                baseDectionData.setMsg(DataStatus.REALTIMESTATUS.getDesc());
                baseDectionData.setData(JsonUtils.toJsonL(deviceDetectionData));
                // The raw bytes travel as hex alongside the parsed reading.
                SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice, ByteUtil.bytes2HexString(data), baseDectionData);
            }
        }

        // Every path returns null, so results reach the app only through the broadcast above.
        return null;
    }


    @Override
    public UUID[] serverUUIDs() {
        return new UUID[]{
                //设备服务UUID
                UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] notificationUUIDs() {
        return new UUID[]{UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] indicatorUUIDs() {
        // No indicate characteristics are used; only notifications on fff3 are.
        return null;
    }

    @Override
    public String[] supportedNames() {
        return new String[]{snDevice.getBleNamePrefix() + ""};
    }

    @Override
    public String[] supportedNameRegExps() {
        return new String[0];
    }

    @Override
    public void processData(UUID uuid, byte[] data) {

    }

    @Override
    public SNDevice getBleDeviceTypeEnum() {
        return snDevice;
    }

    @Override
    public void executeCmd(Object d) throws EasyBleException {

    }
}
