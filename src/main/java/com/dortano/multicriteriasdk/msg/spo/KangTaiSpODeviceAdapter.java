/*
 * Decodes pulse-oximeter notifications from one BLE device into SpO2 and pulse readings, and
 * writes hex-string commands back to it. The framework is given the ff12 service and the ff02
 * notification characteristic. parseData validates each frame and builds a real-time
 * BaseDetectionData holding the readings as JSON, then broadcasts it through SnDeviceReceiver
 * together with the raw frame in hex. It returns null, so results leave only by that broadcast.
 * The SNDevice passed in supplies the name prefix used for matching and is the device tagged on
 * every broadcast.
 */
package com.dortano.multicriteriasdk.msg.spo;

import com.dortano.multicriteriasdk.MulticriteriaSDKManager;
import com.dortano.multicriteriasdk.bean.BaseDetectionData;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleCenterManager;
import com.dortano.multicriteriasdk.blebooth.DefaultDeviceAdapter;
import com.dortano.multicriteriasdk.entity.IndicatorResultsInfo;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.enumtype.DataStatus;
import com.dortano.multicriteriasdk.enumtype.ProjectType;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.ByteUtil;
import com.dortano.multicriteriasdk.utils.JsonUtils;
import com.dortano.multicriteriasdk.utils.TimerHelper;

import java.util.UUID;

public class KangTaiSpODeviceAdapter extends DefaultDeviceAdapter {
    private static final String TAG = KangTaiSpODeviceAdapter.class.getSimpleName();
    /**
     * Commands go to ff01, while readings arrive on the ff02 notification characteristic.
     */
    private static final String WRITE_CHARACTERISTIC_UUID = "0000ff01-0000-1000-8000-00805f9b34fb";
    private SNDevice snDevice;
    BleCenterManager bleCenterManager;


    public KangTaiSpODeviceAdapter(BleCenterManager mBleCenterManager, SNDevice snDevice) {
        super(mBleCenterManager);
        this.snDevice = snDevice;
        this.bleCenterManager = mBleCenterManager;
    }

    @Override
    public void processData(UUID uuid, byte[] data) {
    }

    @Override
    public DeviceDetectionData parseData(UUID uuid, byte[] data) {
        // Bytes 2 to 4 are read below, so a frame needs at least five bytes and the 0xEB 0x01
        // header; anything else is ignored without a broadcast.
        if (data != null && data.length > 4 && data[0] == (byte) 0xEB && data[1] == 0x01) {
            BaseDetectionData deviceDetectionData = new BaseDetectionData();
            deviceDetectionData.setCode(DataStatus.REALTIMESTATUS.getCode());
            deviceDetectionData.setMsg(DataStatus.REALTIMESTATUS.getDesc());
            DeviceDetectionData bloodOxygen = new DeviceDetectionData();
            bloodOxygen.setTestTime(TimerHelper.getNowSystemTimeToSecond());
            IndicatorResultsInfo resultsInfo = new IndicatorResultsInfo();
            // Bit 1 of byte 2 becomes bit 7 of the pulse. For example, data[2]=0x02 and
            // data[3]=0x10 give 0x80 | 0x10 = 144.
            int highPulse = (data[2] & 0x02) << 6;
            int lowPulse = data[3] & 0x7F;
            int pulse = highPulse | lowPulse;
            // The 7-bit mask limits SpO2 to 0..127, and the bounds check drops the end values 0
            // and 127, so such frames produce no broadcast at all.
            int spo2 = data[4] & 0x7F;
            if (spo2 > 0 && spo2 < 127) {
                // The pulse can reach 255 at most (128 | 127). A pulse of 0 or 255 is reported as
                // "0" while the SpO2 value is still sent.
                if (pulse > 0 && pulse < 255) {
                    resultsInfo.setSPO2(setResut(String.valueOf(spo2), null));
                    resultsInfo.setP(setResut(String.valueOf(pulse), null));
                } else {
                    resultsInfo.setSPO2(setResut(String.valueOf(spo2), null));
                    resultsInfo.setP(setResut("0", null));
                }
                bloodOxygen.setResult(resultsInfo);
                bloodOxygen.setType(ProjectType.BLOODOXY.getName());
                deviceDetectionData.setData(JsonUtils.toJsonL(bloodOxygen));
                SnDeviceReceiver.sendDeviceData(MulticriteriaSDKManager.getApplication(), snDevice, ByteUtil.bytes2HexString(data), deviceDetectionData);
            }
        }
        // Readings are delivered only by the broadcast above.
        return null;
    }


    @Override
    public UUID[] serverUUIDs() {
        return new UUID[]{UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] indicatorUUIDs() {
        return null;
    }

    @Override
    public UUID[] notificationUUIDs() {
        return new UUID[]{UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public String[] supportedNames() {
        // Concatenating an empty string turns a null prefix into the text "null".
        return new String[]{snDevice.getBleNamePrefix() + ""};
    }

    @Override
    public String[] supportedNameRegExps() {
        return new String[0];
    }

    @Override
    public SNDevice getBleDeviceTypeEnum() {
        return snDevice;
    }


    /**
     * The command's toString() is read as a hex string and written as raw bytes to the ff01
     * characteristic.
     */
    @Override
    public void executeCmd(Object cmd) {
        //写指令
        writeCharacteristic(UUID.fromString(WRITE_CHARACTERISTIC_UUID), ByteUtil.hexString2Bytes(cmd.toString()));

    }

}
