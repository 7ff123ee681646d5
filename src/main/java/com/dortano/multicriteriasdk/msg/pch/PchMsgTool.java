/*
 * Checks and parses notification frames from one HbA1c meter and forwards a single result to the
 * SDK receiver. dealData turns the raw bytes into a hex string and compares a slice of it with the
 * device's configured machine code. Only when they match and the status byte shows a finished
 * sample does it slice the sample type, unit and a 9-byte record out of the frame. parsingData
 * then decodes that record into test time, result and temperature, wraps it as JSON in a
 * real-time-status envelope and sends it together with the hex text. preDo and exeCmd are empty,
 * so nothing is written to the meter.
 */
package com.dortano.multicriteriasdk.msg.pch;

import android.content.Context;
import android.text.TextUtils;

import com.dortano.multicriteriasdk.MulticriteriaSDKManager;
import com.dortano.multicriteriasdk.bean.BaseDetectionData;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bluebooth.BaseBoothMsgTool;
import com.dortano.multicriteriasdk.bluebooth.BluetoothConnection;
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

public class PchMsgTool extends BaseBoothMsgTool {
    public PchMsgTool(Context mContext, SNDevice snDevice) {
        super(mContext, snDevice);
    }

    @Override
    protected void preDo(BluetoothConnection connection) {
    }

    @Override
    protected void dealData(byte[] datas) {
        String s = ByteUtil.bytes2HexString(datas);

        // Hex characters 6 to 9 of the frame text hold the machine code; a frame shorter than that
        // throws here.
        String machineCode = s.substring(6, 10);
        // A mismatch is reported as a device-type error, and the frame is not parsed.
        if (TextUtils.isEmpty(snDevice.getMachineCode()) ||!snDevice.getMachineCode().equals(machineCode)){
            LogUtils.d("（"+s+"=="+snDevice.getName()+"----"+snDevice.getBleNamePrefix()+"："+snDevice.getMac()+"）设备类型选择错误，请重新选择");
            SnDeviceReceiver.sendDeviceDetectionStatus(
                    mContext,
                    snDevice,
                    new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.DEVICE_TEPY_ERROR));
            return;
        }

        // Raw index 5 is the strip status; any value other than 8 is dropped silently, with no
        // status sent.
        byte stripStatus = datas[5];
        if (stripStatus == 8) {//吸血成功标志
            // Sample type comes from raw bytes 6–7, and unit from the single byte 19; both are
            // passed on as hex text for the code lookups.
            byte[] sampleTypes = Arrays.copyOfRange(datas, 6, 8);
            String sampleTypeCode = ByteUtil.bytes2HexString(sampleTypes);

            byte[] units = Arrays.copyOfRange(datas, 19, 20);
            String unitCode =ByteUtil.bytes2HexString(units);
            // Bytes 10–18 hold the stored record that parsingData decodes: five time fields, two
            // result bytes, two temperature bytes.
            byte[] saveBytes = new byte[9];
            System.arraycopy(datas, 10, saveBytes, 0, 9);
            parsingData(s, saveBytes, sampleTypeCode, unitCode);
        }
    }

    @Override
    protected void exeCmd(Object o) {

    }

    /**
     * Builds the real-time payload from the 9-byte record and sends it with the frame's hex text,
     * so receivers get both the parsed values and the raw frame.
     */
    private void parsingData(String s, byte[] saveByte, String sampleTypeCode, String unitCode) {

        BaseDetectionData baseData = new BaseDetectionData();
        baseData.setCode(DataStatus.REALTIMESTATUS.getCode());
        baseData.setMsg(DataStatus.REALTIMESTATUS.getDesc());

        DeviceDetectionData deviceData = new DeviceDetectionData();
        IndicatorResultsInfo resultsInfo = new IndicatorResultsInfo();
        // The mask reads each field as unsigned 0–255, so a byte of -1 becomes 255 rather than a
        // negative number.
        int year = saveByte[0] & 0xFF;
        int month = saveByte[1] & 0xFF;
        int day = saveByte[2] & 0xFF;
        int hour = saveByte[3] & 0xFF;
        int minute = saveByte[4] & 0xFF;
        // The year byte is an offset added to 2000, and seconds are always set to 0.
        deviceData.setTestTime(TimerHelper.getStartDate(2000 + year, month, day, hour, minute, 0));

        byte[] resultBytes = new byte[2];
        System.arraycopy(saveByte, 5, resultBytes, 0, 2);
        // Both result bytes are passed masked to 0–255, and SN_ReceiveLib combines them into the
        // float.
        float result = SN_ReceiveLib.getFloatResult(resultBytes[0] & 0xff, resultBytes[1] & 0xff);
        resultsInfo.setHbA1c(setResut(result+"",new Unit(unitCode).getDesc()));

        deviceData.setSampleType(new SampleType(sampleTypeCode).getDesc());
        deviceData.setResult(resultsInfo);
        // Temperature is not converted to a number; its two bytes are stored as hex text.
        byte[] tempByte = Arrays.copyOfRange(saveByte, 7, 9);
        String temp = ByteUtil.bytes2HexString(tempByte);
        deviceData.setTemperature(temp);
        deviceData.setType(ProjectType.HBA1C.getName());

        String data2Json = JsonUtils.toJsonL(deviceData);
        baseData.setData(data2Json);
        SnDeviceReceiver.sendDeviceData(MulticriteriaSDKManager.getApplication(), snDevice, s, baseData);
    }

}
