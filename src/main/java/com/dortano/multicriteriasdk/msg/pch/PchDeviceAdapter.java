/*
 * Adapts a PCH BLE reader that only reports HbA1c results. Notification bytes are passed one at a
 * time to an SN_ReceiveLib built around this adapter. processReceivedCommand first checks the
 * machine code in frame bytes 1..2, and then handles only frames whose byte 3 is 0x08. For those
 * it cuts out the sample type, the unit and a 9-byte time, result and temperature block, and
 * parsingData turns these into a JSON result broadcast with the raw package. Commands go out as
 * hex text on the ffb2 characteristic.
 */
package com.dortano.multicriteriasdk.msg.pch;

import android.text.TextUtils;

import com.dortano.multicriteriasdk.MulticriteriaSDKManager;
import com.dortano.multicriteriasdk.bean.BaseDetectionData;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleCenterManager;
import com.dortano.multicriteriasdk.blebooth.DefaultDeviceAdapter;
import com.dortano.multicriteriasdk.blebooth.EasyBleException;
import com.dortano.multicriteriasdk.entity.DeviceDetectionState;
import com.dortano.multicriteriasdk.entity.IndicatorResultsInfo;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SampleType;
import com.dortano.multicriteriasdk.entity.Unit;
import com.dortano.multicriteriasdk.enumtype.DataStatus;
import com.dortano.multicriteriasdk.enumtype.ProjectType;
import com.dortano.multicriteriasdk.msg.SN_ReceiveLib;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.ByteUtil;
import com.dortano.multicriteriasdk.utils.JsonUtils;
import com.dortano.multicriteriasdk.utils.LogUtils;
import com.dortano.multicriteriasdk.utils.TimerHelper;

import java.util.Arrays;
import java.util.UUID;

/**
 * description ： PCH设备适配类
 */

public class PchDeviceAdapter extends DefaultDeviceAdapter {
    private static final String TAG = PchDeviceAdapter.class.getSimpleName();
    SN_ReceiveLib sn_receiveLib;
    private SNDevice snDevice;

    public PchDeviceAdapter(BleCenterManager bleCenterManager, SNDevice snDevice) {
        super(bleCenterManager);
        this.snDevice = snDevice;
        sn_receiveLib = new SN_ReceiveLib(this);
    }


    @Override
    public DeviceDetectionData parseData(UUID uuid, byte[] data) {
        // A null notification yields null. Results are never returned here and only leave by
        // broadcast. The false flag is passed to every parse call.
        if (data == null) return null;
        for (int i = 0; i < data.length; i++) {
            sn_receiveLib.receiveParseByte(data[i], false);//调用协议库去解析数据
        }
        return null;
    }

    @Override
    public void processReceivedCommand(final byte[] bytes, final byte[] packagebytes) {
        String bytesString = ByteUtil.bytes2HexString(bytes);
        String machineCode = bytesString.substring(2, 6);
        // A machine-code mismatch is broadcast, and the frame is not parsed.
        if (TextUtils.isEmpty(snDevice.getMachineCode()) || !snDevice.getMachineCode().equals(machineCode)) {
            LogUtils.d("（" + bytesString + "==" + snDevice.getName() + "----" + snDevice.getBleNamePrefix() + "：" + snDevice.getMac() + "）" + "设备类型选择错误，请重新选择");
            SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.DEVICE_TEPY_ERROR));
            return;
        }
        // Only 0x08 frames are parsed. Bytes 4..5 give the sample type, byte 17 gives the unit,
        // and bytes 8..16 are copied into the value block.
        if (bytes[3] == 0x08) {
            String typeBytes = ByteUtil.bytes2HexString(Arrays.copyOfRange(bytes, 4, 6));// 样本类型
            String key = ByteUtil.bytes2HexString(Arrays.copyOfRange(bytes, 17, 18));// 单位
            byte[] value = new byte[9];//时间、结果、温度
            System.arraycopy(bytes, 8, value, 0, 9);
            parsingData(value, typeBytes, key, packagebytes);
        }

    }

    /**
     * The first string is the sample-type hex and the second is the unit hex, whatever their names
     * say. value[0..4] hold year offset, month, day, hour and minute. The seconds field is always
     * 0.
     */
    private void parsingData(byte[] value, String keyString, String typekey, byte[] dataBytes) {
        BaseDetectionData baseDetectionData = new BaseDetectionData();
        baseDetectionData.setCode(DataStatus.REALTIMESTATUS.getCode());
        baseDetectionData.setMsg(DataStatus.REALTIMESTATUS.getDesc());

        //解析结果
        DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
        IndicatorResultsInfo indicatorResultsInfo = new IndicatorResultsInfo();

        // The year is stored as an offset from 2000, so 0x18 gives 2024.
        int year = 2000 + (value[0] & 0xff);
        int month = value[1] & 0xff;
        int day = value[2] & 0xff;
        int hour = value[3] & 0xff;
        int minute = value[4] & 0xff;

        deviceDetectionData.setTestTime(TimerHelper.getStartDate(year, month, day, hour, minute, 0));
        // value[5..6], which are frame bytes 13..14, are combined by getFloatResult into the HbA1c
        // number. The unit text comes from the unit code.
        byte[] hbA1cBytes = new byte[2];
        System.arraycopy(value, 5, hbA1cBytes, 0, 2);
        indicatorResultsInfo.setHbA1c(setResut(String.valueOf(SN_ReceiveLib.getFloatResult((hbA1cBytes[0] & 0xff), hbA1cBytes[1] & 0xff)), new Unit(typekey).getDesc()));
        deviceDetectionData.setSampleType(new SampleType(keyString).getDesc());
        // The temperature is sent as raw hex text rather than a number. For example, bytes 0x01
        // 0x2C give "012C".
        deviceDetectionData.setTemperature(ByteUtil.bytes2HexString(Arrays.copyOfRange(value, 7, 9)));
        deviceDetectionData.setResult(indicatorResultsInfo);
        deviceDetectionData.setType(ProjectType.HBA1C.getName());
        baseDetectionData.setData(JsonUtils.toJsonL(deviceDetectionData));//结果
        SnDeviceReceiver.sendDeviceData(MulticriteriaSDKManager.getApplication(), snDevice, ByteUtil.bytes2HexString(dataBytes), baseDetectionData);
    }


    @Override
    public void processData(UUID characteristicUuid, byte[] bytes) {

    }

    @Override
    public UUID[] serverUUIDs() {
        return new UUID[]{UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] notificationUUIDs() {
        return new UUID[]{UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb")};
    }

    /**
     * No indication characteristics are used; all incoming data arrives as notifications.
     */
    @Override
    public UUID[] indicatorUUIDs() {
        return null;
    }

    @Override
    public String[] supportedNames() {
        // Concatenating "" turns a null prefix into the text "null".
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
     * data.toString() must be a hex string. It is converted to bytes and written to the ffb2
     * characteristic.
     */
    @Override
    public void executeCmd(Object data) throws EasyBleException {
        writeCharacteristic(UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"), ByteUtil.hexString2Bytes(data.toString()));
    }
}
