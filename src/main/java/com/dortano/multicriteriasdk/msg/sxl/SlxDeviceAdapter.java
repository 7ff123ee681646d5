/*
 * Decodes glucose and blood-lipid results from a BLE meter and broadcasts them as real-time or
 * history data. parseData feeds every notified byte into an SN_ReceiveLib built around this
 * adapter, and processReceivedCommand handles one complete frame. A frame is rejected with a
 * DEVICE_TEPY_ERROR state when its machine code differs from the SNDevice's. Otherwise its 10-byte
 * result items are turned into IndicatorResultsInfo fields, and getResultValue formats each value
 * with its over-range, under-range or empty marker.
 */
package com.dortano.multicriteriasdk.msg.sxl;

import android.text.TextUtils;

import com.dortano.R;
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
import com.dortano.multicriteriasdk.enumtype.DataStatus;
import com.dortano.multicriteriasdk.enumtype.ProjectType;
import com.dortano.multicriteriasdk.msg.SN_ReceiveLib;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.ByteUtil;
import com.dortano.multicriteriasdk.utils.JsonUtils;
import com.dortano.multicriteriasdk.utils.LogUtils;
import com.dortano.multicriteriasdk.utils.TimerHelper;

import java.util.UUID;

public class SlxDeviceAdapter extends DefaultDeviceAdapter {
    private static final String TAG = SlxDeviceAdapter.class.getSimpleName();
    SN_ReceiveLib sn_receiveLib;
    private SNDevice snDevice;

    public SlxDeviceAdapter(BleCenterManager mBleCenterManager, SNDevice snDevice) {
        super(mBleCenterManager);
        this.snDevice = snDevice;
        sn_receiveLib = new SN_ReceiveLib(this);
    }

    @Override
    public void processData(UUID uuid, byte[] data) {

    }

    @Override
    public DeviceDetectionData parseData(UUID uuid, byte[] data) {
        for (int i = 0; i < data.length; i++) {
            // Bytes are pushed one at a time, so a frame may span several notifications; parseData
            // itself returns null.
            sn_receiveLib.receiveParseByte(data[i]);
        }
        return null;
    }

    @Override
    public UUID[] serverUUIDs() {
        return new UUID[]{UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] indicatorUUIDs() {
        return null;
    }

    @Override
    public UUID[] notificationUUIDs() {
        return new UUID[]{UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb")};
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
    public SNDevice getBleDeviceTypeEnum() {
        return snDevice;
    }


    @Override
    public void executeCmd(Object cmd) throws EasyBleException {
        //写指令
        writeCharacteristic(UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"), ByteUtil.hexString2Bytes(cmd.toString()));
    }

    @Override
    public void processReceivedCommand(byte[] reccommand, byte[] command) {
        String machineCode = ByteUtil.bytes2HexString(reccommand);
        // Hex characters 2 to 6 are frame bytes 1 and 2, the device's machine code.
        machineCode = machineCode.substring(2, 6);
        // A missing or different machine code raises DEVICE_TEPY_ERROR, and the frame is not
        // parsed.
        if (TextUtils.isEmpty(snDevice.getMachineCode()) || !snDevice.getMachineCode().equals(machineCode)) {
            LogUtils.d("（" + ByteUtil.bytes2HexString(reccommand) + "==" + snDevice.getName() + "----" + snDevice.getBleNamePrefix() + "：" + snDevice.getMac() + "）设备类型选择错误，请重新选择");
            SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.DEVICE_TEPY_ERROR));
            return;
        }
        BaseDetectionData deviceDetectionData = new BaseDetectionData();
        DeviceDetectionData detectionData = new DeviceDetectionData();
        IndicatorResultsInfo resultsInfo = new IndicatorResultsInfo();
        // Byte 3 is the command code: 0x04 is the current result and 0x0e a history record. Any
        // other code, or a frame of 10 bytes or fewer, produces no broadcast.
        int code = reccommand[3] & 0xff;
        if ((code == 0x04 || code == 0x0e) && reccommand.length > 10) {// 当前或历史测量结果
            // Bytes 4 to 9 hold the test time, with the year stored as an offset from 2000.
            int year = (reccommand[4] & 0xff) + 2000;
            int month = reccommand[5] & 0xff;
            int day = reccommand[6] & 0xff;
            int hour = reccommand[7] & 0xff;
            int minute = reccommand[8] & 0xff;
            int second = reccommand[9] & 0xff;
            // 指标个数
            int indexCount = Math.min(reccommand[10] & 0xff, (reccommand.length - 11) / 10);
            String result;
            if (code == 0x04) {
                deviceDetectionData.setCode(DataStatus.REALTIMESTATUS.getCode());
                deviceDetectionData.setMsg(DataStatus.REALTIMESTATUS.getDesc());
            } else {
                deviceDetectionData.setCode(DataStatus.RETROACTIVEDAA.getCode());
                deviceDetectionData.setMsg(DataStatus.RETROACTIVEDAA.getDesc());
            }
            detectionData.setTestTime(TimerHelper.getStartDate(year, month, day, hour, minute, second));
            // One buffer is reused and overwritten for each item.
            byte[] itemBytes = new byte[10];
            for (int i = 0; i < indexCount; i++) {
                System.arraycopy(reccommand, 11 + i * 10, itemBytes, 0, 10);
                int index = ByteUtil.unsignedBytesToInt(itemBytes[1], itemBytes[0]);
                // Byte 4 is split: its high nibble tells getResultValue where the decimal point
                // goes, and its low nibble is the sample type read below.
                int resultDigit = (itemBytes[4] & 0xf0) >> 4;
                int integerDigits = itemBytes[2] & 0xff;
                int decimalDigits = itemBytes[3] & 0xff;
                // The top two bits of byte 8 give a flag from 0 to 3, which picks the over, under,
                // normal or empty form.
                int resultFlag = (itemBytes[8] & 0xc0) >> 6;
                result = getResultValue(resultFlag, integerDigits, decimalDigits, index, resultDigit);
                // Byte 5 is read as a signed byte. Only 0 and 1 map to a unit; any other value
                // leaves the unit null.
                int unit = itemBytes[5];
                String resultUnit = null;
                if (unit == 0) {
                    resultUnit = "mmol/L";
                } else if (unit == 1) {
                    resultUnit = "mg/dL";
                }
                // The type is reset on every item, so the last item decides it: a lipid item after
                // a glucose item turns the record back to LIP.
                detectionData.setType(ProjectType.LIP.getName());
                if (index != 0) {
                    // Indices 1 and 2, and anything above 9, are skipped without storing a value.
                    switch (index) {
                        case 3:
                            resultsInfo.setCHOL(setResut(result, resultUnit));
                            break;
                        case 4:
                            resultsInfo.setHDLC(setResut(result, resultUnit));
                            break;
                        case 5:
                            resultsInfo.setTG(setResut(result, resultUnit));
                            break;
                        case 6:
                            resultsInfo.setLDLC(setResut(result, resultUnit));
                            break;
                        case 7:
                            resultsInfo.setNONHDLC(setResut(result, resultUnit));
                            break;
                        case 8:
                            resultsInfo.setTCHDLC(setResut(result, resultUnit));
                            break;
                        case 9:
                            resultsInfo.setLDLCHDLC(setResut(result, resultUnit));
                            break;
                        default:
                            break;
                    }
                } else {
                    //0 葡萄糖
                    if (unit == 0) {
                        // The value is replaced by the localized high or low text only when the
                        // formatted result matches these limit strings exactly.
                        if (">33.3".equals(result)) {
                            result = MulticriteriaSDKManager.getString(R.string.blood_sugar_H);
                        }
                        if ("<1.1".equals(result)) {
                            result = MulticriteriaSDKManager.getString(R.string.blood_sugar_L);
                        }
                    } else if (unit == 1) {
                        if (">600".equals(result)) {
                            result = MulticriteriaSDKManager.getString(R.string.blood_sugar_H);
                        }
                        if ("<20".equals(result)) {
                            result = MulticriteriaSDKManager.getString(R.string.blood_sugar_L);
                        }
                    }

                    resultsInfo.setGLU(setResut(result, resultUnit));
                    int sampleType = itemBytes[4] & 0x0f;
                    // A low nibble of 0 or 1 selects the sample code; any other value leaves the
                    // sample type unset.
                    if (sampleType == 0) {
                        detectionData.setSampleType(new SampleType("0001").getDesc());
                    } else if (sampleType == 1) {
                        detectionData.setSampleType(new SampleType("0002").getDesc());
                    }
                    detectionData.setType(ProjectType.GUL.getName());
                }
            }
            detectionData.setResult(resultsInfo);
            deviceDetectionData.setData(JsonUtils.toJsonL(detectionData));
            // The raw hex sent is taken from command, not from the reccommand frame parsed above.
            SnDeviceReceiver.sendDeviceData(MulticriteriaSDKManager.getApplication(), snDevice, ByteUtil.bytes2HexString(command), deviceDetectionData);

        }
    }


    /**
     * The flag comes from two bits, so all four of its values are handled here. Flag 0 yields
     * "----" only for indices 6 to 9 and null for every other index. Flags 1 and 2 prefix ">" or
     * "<" to the number formatted by SN_ReceiveLib.
     */
    private String getResultValue(int resultFlag, int integerDigits, int decimalDigit, int index, int resultDigit) {
        String temp = null;
        switch (resultFlag) {
            case 0: //无数值，指标6~9显示"----"
                if (index >= 6 && index <= 9) {
                    temp = "----";
                } else {
                    temp = null;
                }
                break;
            case 1: //高于最大值，小数点在最高四位由resultDigit指定
                temp = ">" + SN_ReceiveLib.getFloatResultByDigit(integerDigits, decimalDigit, resultDigit);
                break;
            case 2: //低于最小值，小数点在最高四位由resultDigit指定
                temp = "<" + SN_ReceiveLib.getFloatResultByDigit(integerDigits, decimalDigit, resultDigit);
                break;
            case 3: //正常值，小数点在最高四位由resultDigit指定
                temp = SN_ReceiveLib.getFloatResultByDigit(integerDigits, decimalDigit, resultDigit);
                break;
        }
        return temp;
    }
}
