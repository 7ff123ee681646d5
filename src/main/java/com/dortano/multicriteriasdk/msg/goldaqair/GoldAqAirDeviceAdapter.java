/*
 * Drives a Bluetooth LE glucose meter through service 0000ffb0, writing hex commands to
 * characteristic 0000ffb2 and listening for notifications on that same characteristic. parseData
 * passes each incoming byte to the receive helper built around this adapter and returns null.
 * Decoded frames come back through processReceivedCommand, which checks the machine code and then
 * broadcasts results or states through SnDeviceReceiver. History frames share state across calls:
 * mNowIndex counts records from one frame to the next, and isOldJW is set while records are sliced
 * and read while they are parsed. preDo sends a time-set command, and each time-set reply triggers
 * command 07, whose reply stores the serial number.
 */
package com.dortano.multicriteriasdk.msg.goldaqair;

import android.text.TextUtils;

import com.dortano.R;
import com.dortano.multicriteriasdk.MulticriteriaSDKManager;
import com.dortano.multicriteriasdk.bean.BaseDetectionData;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleCenterManager;
import com.dortano.multicriteriasdk.blebooth.DefaultDeviceAdapter;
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
import com.dortano.multicriteriasdk.utils.StringUtil;
import com.dortano.multicriteriasdk.utils.TimerHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GoldAqAirDeviceAdapter extends DefaultDeviceAdapter {

    private static final String TAG = GoldAqAirDeviceAdapter.class.getSimpleName();
    /**
     * Supplies the machine code used both to validate every incoming frame and to build every
     * outgoing command, as well as the name prefix and the record layout choice.
     */
    private SNDevice snDevice;
    private final SN_ReceiveLib sn_receiveLib;
    /**
     * A 1-based running position of the history record being reported, carried across frames;
     * parsingData resets it to 0 once it equals the total record count.
     */
    private int mNowIndex;
    /**
     * Set to true when the history records in a frame did not fit the first slicing length and
     * were sliced again at 9 bytes. parsingData then reads the value at offset 5 and uses 0
     * seconds.
     */
    private boolean isOldJW = false;

    public GoldAqAirDeviceAdapter(BleCenterManager bleCenterManager, SNDevice snDevice) {
        super(bleCenterManager);
        this.snDevice = snDevice;
        sn_receiveLib = new SN_ReceiveLib(this);
    }

    @Override
    public DeviceDetectionData parseData(UUID uuid, byte[] data) {
        // Bytes are handed over one at a time in arrival order, so collecting bytes into frames
        // across notifications is left to the receive helper.
        for (int i = 0; i < data.length; i++) {
            sn_receiveLib.receiveParseByte(data[i]);
        }
        // Results are never returned here; they reach listeners only through the SnDeviceReceiver
        // broadcasts in processReceivedCommand.
        return null;
    }

    @Override
    public UUID[] serverUUIDs() {
        return new UUID[]{
                UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb"),
        };
    }

    @Override
    public UUID[] notificationUUIDs() {
        return new UUID[]{
                UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"),
        };
    }

    @Override
    public UUID[] indicatorUUIDs() {
        return null;
    }

    @Override
    public void processData(UUID uuid, byte[] data) {

    }

    @Override
    public String[] supportedNames() {
        // Concatenating with an empty string turns a null prefix into the text "null" instead of a
        // null array entry.
        return new String[]{
                snDevice.getBleNamePrefix() + ""
        };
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
    public void executeCmd(Object command) {
        // Every command is a hex string, such as one built by assemblyData, converted to bytes and
        // written to the same ffb2 characteristic that sends notifications.
        writeCharacteristic(UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"), ByteUtil.hexString2Bytes(command.toString()));
    }

    @Override
    public void processReceivedCommand(byte[] cmdData, byte[] orignalData) {
        String hexString = ByteUtil.bytes2HexString(cmdData);
        // Hex characters 2 to 6 are bytes 1 and 2 of the frame. A mismatch or an unset machine
        // code raises the type error, and the frame is not parsed.
        String machineCode = hexString.substring(2, 6);
        if (TextUtils.isEmpty(snDevice.getMachineCode()) || !snDevice.getMachineCode().equals(machineCode)) {
            LogUtils.d("（" + hexString + "==" + snDevice.getName() + "----" + snDevice.getBleNamePrefix() + "：" + snDevice.getMac() + "）设备类型选择错误，请重新选择");
            SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.DEVICE_TEPY_ERROR));
            return;
        }
        // Byte 3 holds the command code and the payload starts at byte 4. Codes that no case lists
        // are ignored without any broadcast.
        switch (cmdData[3]) {
            case 0x02://高低值或错误提示
                DeviceDetectionData data = new DeviceDetectionData();
                BaseDetectionData baseDetectionData = new BaseDetectionData();
                data.setTestTime(TimerHelper.getNowSystemTimeToSecond());
                // Byte 4 selects the frame kind: 0x01 means an out-of-range reading, whose
                // direction is in byte 5 (0x01 high, 0x02 low), and 0x00 means byte 5 holds an
                // error code for setError. For any other value of byte 4, only the test time is
                // filled in.
                if (cmdData[4] == 0x01) {
                    baseDetectionData.setCode(DataStatus.REALTIMESTATUS.getCode());
                    IndicatorResultsInfo indicatorResultsInfo = new IndicatorResultsInfo();
                    if (cmdData[5] == 0x01) {
                        baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
                        indicatorResultsInfo.setGLU(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_H), ""));
                    } else if (cmdData[5] == 0x02) {
                        baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
                        indicatorResultsInfo.setGLU(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_L), ""));
                    }
                    data.setType(ProjectType.GUL.getName());
                    data.setResult(indicatorResultsInfo);
                } else if (cmdData[4] == 0x00) {
                    setError(data, cmdData[5]);
                }
                // Serialised and broadcast whichever branch ran, so even an unrecognised byte 4
                // still produces a broadcast without a status code.
                baseDetectionData.setData(JsonUtils.toJsonL(data));
                SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice, hexString, baseDetectionData);

                break;
            case 0x03://表示传血液滴加成功,可以准备倒计时了
                SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_BLOOD_SPARKLING));
                break;
            case 0x04://实时数据
                BaseDetectionData baseData = new BaseDetectionData();
                baseData.setCode(DataStatus.REALTIMESTATUS.getCode());
                baseData.setMsg(DataStatus.REALTIMESTATUS.getDesc());
                DeviceDetectionData realData = new DeviceDetectionData();
                IndicatorResultsInfo indication = new IndicatorResultsInfo();
                realData.setType(ProjectType.GUL.getName());

                // Copies 15 payload bytes starting at byte 4, so the frame needs at least 19
                // bytes; a shorter frame throws here and nothing catches it. Payload bytes 0–5
                // hold the date and time, 9–10 the raw value, 11 the decimal count and sample
                // flag, and 12 the unit.
                byte[] data_T = new byte[15];
                System.arraycopy(cmdData, 4, data_T, 0, data_T.length);

                int year = 2000 + (data_T[0] & 0xff);
                int month = data_T[1] & 0xff;
                int day = data_T[2] & 0xff;
                int hour = data_T[3] & 0xff;
                int minute = data_T[4] & 0xff;
                int second = data_T[5] & 0xff;
                String string = ByteUtil.byteToBit(data_T[11]);
                // The decimal count is the high nibble of payload byte 11; for 0x21 it is 2. The
                // sample flag is parsed from characters 4 to 8 of that byte's bit string.
                int decimal = (data_T[11] & 0xf0) >> 4;
                int sampleTypeFlag = Integer.parseInt(string.substring(4, 8), 2);
                int highByte = data_T[9] & 0xff;
                int lowByte = data_T[10] & 0xff;
                String strR = SN_ReceiveLib.getFloatResultByDigit(highByte, lowByte, decimal);
                float glucose = StringUtil.stringToFloat(strR);
                // A reading that converts to zero is dropped: the method returns without any
                // broadcast.
                if (glucose == 0) {
                    return;
                }
                // Only 0x01 selects mg/dL; every other unit byte, including 0x00, is treated as
                // mmol/L.
                byte unitByte = data_T[12];
                String unit_T;
                if (unitByte == 0x01) {
                    unit_T = "mg/dL";
                } else {
                    unit_T = "mmol/L";
                }

                String value;
                // Out-of-range readings are replaced by the low or high label: below 20 or above
                // 600 in mg/dL, below 1.1 or above 33.3 in mmol/L. For example, 35.0 mmol/L
                // becomes the high label, while exactly 20 or 600 mg/dL stays numeric.
                if (unit_T.equals("mg/dL")) {
                    if (glucose < 20) {
                        value = MulticriteriaSDKManager.getString(R.string.blood_sugar_L);
                    } else if (glucose > 600) {
                        value = MulticriteriaSDKManager.getString(R.string.blood_sugar_H);
                    } else {
                        value = String.valueOf(glucose);
                    }
                } else {
                    if (glucose < 1.1) {
                        value = MulticriteriaSDKManager.getString(R.string.blood_sugar_L);
                    } else if (glucose > 33.3) {
                        value = MulticriteriaSDKManager.getString(R.string.blood_sugar_H);
                    } else {
                        value = String.valueOf(glucose);
                    }
                }

                // Flag 1 maps to sample type "0002" and any other value maps to "0001", the same
                // codes that getHistoryData and clearHistoryData accept.
                if (sampleTypeFlag == 1) {
                    realData.setSampleType(new SampleType("0002").getDesc());
                } else {
                    realData.setSampleType(new SampleType("0001").getDesc());
                }
                // Real-time readings are stamped with the meter's own clock, whereas case 0x02
                // uses the phone's current time.
                realData.setTestTime(TimerHelper.getStartDate(year, month, day, hour, minute, second));
                indication.setGLU(setResut(value, unit_T));
                realData.setResult(indication);
                baseData.setData(JsonUtils.toJsonL(realData));
                SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice, hexString, baseData);
                break;

            case 0x05://历史数据
                // Byte 6 is the package count. Zero means the meter holds no records, so one
                // history broadcast with null data and null hex is sent instead of parsing.
                if ((cmdData[6] & 0xFF) == 0x00) {
                    BaseDetectionData data1 = new BaseDetectionData();
                    data1.setMsg(MulticriteriaSDKManager.getString(R.string.not_data));
                    data1.setCode(DataStatus.HISTORYSTATUS.getCode());
                    data1.setData(null);
                    SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice, null, data1);
                    return;
                }
                readHistoricalData(cmdData, hexString);
                break;

            case 0x06://设置时间
                try {
                    // The result flag sits at byte 11; a shorter frame is caught below and
                    // reported as a failure. Any other flag value reports nothing, but the
                    // follow-up command is still sent.
                    if (cmdData[11] == 0x01) {
                        SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_TIME_SET_SUCCESS));
                    } else if (cmdData[11] == 0x00) {
                        SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_TIME_SET_FAI));
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_TIME_SET_FAI));
                    LogUtils.d(TAG, e.getMessage());
                }
                // Each time-set reply, successful or not, triggers command 07, whose reply is
                // handled in case 0x07 below.
                executeCmd(assemblyData(snDevice.getMachineCode(), "07", "0000"));

                break;

            case 0x07://查SN指令
                // Twelve ASCII bytes from byte 4 are trimmed and stored on snDevice before
                // DEVICEINFO_SN is broadcast, so listeners can read the serial number from the
                // device object.
                byte[] cmdData1 = new byte[12];
                System.arraycopy(cmdData, 4, cmdData1, 0, cmdData1.length);
                String btSn = ByteUtil.bytes2ASC(cmdData1);
                snDevice.setSn(btSn.trim());
                SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.DEVICEINFO_SN));
                break;

            case 0x08://清除历史数据指令
                // The clear result flag is at byte 7, not byte 11 as in the time-set reply; values
                // other than 0x00 and 0x01 report nothing.
                byte aByte = cmdData[7];
                if (aByte == 0x01) {
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_CLEAN_HISTORY_DATA_SUCCESS));
                } else if (aByte == 0x00) {
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_CLEAN_HISTORY_DATA_FAIL));
                }
                break;
            case 0x0A://表示接收开始检测指令
                SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_START_TEST));
                break;
            case 0x0B://关机指令
                SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_SHUTDOWN));
                break;
        }
    }

    /**
     * Splits one history frame into fixed-length records and reports each one. Header bytes are 5
     * for the sample code, 6 and 7 for package numbers, and 8 for the number of records in this
     * frame.
     */
    private void readHistoricalData(byte[] cmdData, String hexString) {
        isOldJW = false;
        byte sampleCode = cmdData[5];
        int totalPackages = cmdData[6] & 0xFF;
        int totalPackage = cmdData[7] & 0xFF;
        int readCount = cmdData[8] & 0xFF;
        int count = 0;
        // The total is only computed when bytes 6 and 7 are equal, and otherwise stays 0. With
        // both bytes at 3 and readCount 2, count is (3-1)*5+2 = 12.
        if (totalPackages == totalPackage) {
            count = (totalPackages - 1) * 5 + readCount;
        }
        List<byte[]> list = new ArrayList<>();
        // Records are 10 bytes long for machine code 001B and 9 bytes long for 001C and every
        // other code.
        int length = 9;
        if (!"001C".equals(snDevice.getMachineCode())) {
            if ("001B".equals(snDevice.getMachineCode())) {
                length = 10;
            } else {
                length = 9;
            }
        }
        // 记录从第9个字节开始
        int startIndex = 9;
        try {
            // Records are sliced one after another from byte 9. Three 10-byte records, for
            // example, need bytes 9 to 38. If the frame runs out, the catch clears the list and
            // slices again at 9 bytes.
            for (int i = 0; i < readCount; i++, startIndex = startIndex + length) {
                byte[] cmdData_e = new byte[length];
                System.arraycopy(cmdData, startIndex, cmdData_e, 0, cmdData_e.length);
                list.add(cmdData_e);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            LogUtils.e(TAG,"金稳+Ari 不支持旧设备");
            isOldJW =true;
            list.clear();
            startIndex = 9;
            try {
                // In this second pass, once a record no longer fits, it and all later records are
                // skipped silently; records already added are kept.
                for (int i = 0; i < readCount; i++, startIndex = startIndex + 9) {
                    byte[] cmdData_e = new byte[9];
                    System.arraycopy(cmdData, startIndex, cmdData_e, 0, cmdData_e.length);
                    list.add(cmdData_e);
                }
            } catch (ArrayIndexOutOfBoundsException ignored) {
            }
        }

        // The index is incremented before parsing, so the first record of a read is reported as
        // number 1.
        for (byte[] list_cmdData : list) {
            mNowIndex++;
            parsingData(list_cmdData, sampleCode, count, hexString);
        }
    }

    /**
     * Builds and broadcasts one history result for a single record, tagged with the running index
     * and the total from the frame header.
     */
    private void parsingData(byte[] cmdData, byte sampleCode, int count, String hexString) {
        IndicatorResultsInfo info_A = new IndicatorResultsInfo();
        BaseDetectionData baseData = new BaseDetectionData();
        baseData.setCode(DataStatus.HISTORYSTATUS.getCode());
        baseData.setMsg(DataStatus.HISTORYSTATUS.getDesc());
        DeviceDetectionData realData = new DeviceDetectionData();
        realData.setType(ProjectType.GUL.getName());
        String value;

        realData.setTotalNumber(String.valueOf(count));
        realData.setCurrentNumber(String.valueOf(mNowIndex));
        // The index goes back to 0 only when it lands exactly on count, so that the next read
        // starts at 1. When count is 0, the index is still incremented for every record and keeps
        // growing.
        if (mNowIndex == count) {
            mNowIndex = 0;
        }

        // 年(后两位)
        int year_A = 2000 + (cmdData[0] & 0xff);
        // 月
        int month_A = cmdData[1] & 0xff;
        // 日
        int day_A = cmdData[2] & 0xff;
        // 时
        int hour_A = cmdData[3] & 0xff;
        // 分
        int minute_A = cmdData[4] & 0xff;
        // 秒
        int second_A = 0;
        // 测量值
        byte[] result_A = new byte[2];

        // Only a 001B record that was sliced at 10 bytes carries seconds, in byte 5, with the
        // value in bytes 6–7. All other records take the value from bytes 5–6 and use 0 seconds.
        if ("001B".equals(snDevice.getMachineCode()) && !isOldJW) {
            second_A = cmdData[5] & 0xff;
            System.arraycopy(cmdData, 6, result_A, 0, result_A.length);
        } else {
            System.arraycopy(cmdData, 5, result_A, 0, result_A.length);
        }
        // 0xFFFF reports the high label and 0x0000 the low label. Other values are converted by
        // getFloatResult and limited to the 1.1–33.3 range, and the unit is always mmol/L, unlike
        // real-time readings.
        if (((result_A[0]) & 0xff) == 0xFF && ((result_A[1]) & 0xff) == 0xFF) {
            value = MulticriteriaSDKManager.getString(R.string.blood_sugar_H);
            baseData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
        } else if (result_A[0] == 0x00 && result_A[1] == 0x00) {
            value = MulticriteriaSDKManager.getString(R.string.blood_sugar_L);
            baseData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
        } else {
            float result = SN_ReceiveLib.getFloatResult(result_A[0] & 0xff, result_A[1] & 0xff);
            if (result < 1.1) {
                value = MulticriteriaSDKManager.getString(R.string.blood_sugar_L);
                baseData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
            } else if (result > 33.3) {
                value = MulticriteriaSDKManager.getString(R.string.blood_sugar_H);
                baseData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
            } else {
                value = String.valueOf(result);
            }
        }

        // The sample code comes from the frame header, so every record in one frame gets the same
        // sample type.
        if (sampleCode == 0x01) {
            realData.setSampleType(new SampleType("0002").getDesc());
        } else {
            realData.setSampleType(new SampleType("0001").getDesc());
        }
        realData.setTestTime(TimerHelper.getStartDate(year_A, month_A, day_A, hour_A, minute_A, second_A));
        info_A.setGLU(setResut(value, "mmol/L"));
        realData.setResult(info_A);
        baseData.setData(JsonUtils.toJsonL(realData));
        SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice, hexString, baseData);
    }


    @Override
    protected void preDo() {
        // Sends the phone's current time, which starts the chain of time-set reply, serial-number
        // query and serial-number reply.
        setTime(System.currentTimeMillis());
    }

    @Override
    public void getHistoryData(String sampleType) {
        // Sample type "0001" sends parameter 0000 and "0002" sends 0001; any other string,
        // including null, sends nothing.
        if ("0001".equals(sampleType)) {
            executeCmd(assemblyData(snDevice.getMachineCode(), "05", "0000"));
        } else if ("0002".equals(sampleType)) {
            executeCmd(assemblyData(snDevice.getMachineCode(), "05", "0001"));
        }
    }

    @Override
    public void clearHistoryData() {
        if (snDevice == null) {
            return;
        }
        // Parameter FFFF clears all records, while the overload below clears a single sample type.
        executeCmd(assemblyData(snDevice.getMachineCode(), "08", "FFFF"));
    }

    @Override
    public void clearHistoryData(String sampleType) {
        if (snDevice == null) {
            return;
        }
        // Uses the same mapping as getHistoryData, "0001" to 0000 and "0002" to 0001; other values
        // send nothing.
        if ("0001".equals(sampleType)) {
            executeCmd(assemblyData(snDevice.getMachineCode(), "08", "0000"));
        } else if ("0002".equals(sampleType)) {
            executeCmd(assemblyData(snDevice.getMachineCode(), "08", "0001"));
        }
    }

    /**
     * The command 06 parameter is built from the given milliseconds by TimerHelper.getTimeCmd, and
     * the meter's answer is handled in case 0x06.
     */
    @Override
    public void setTime(long time) {
        //设置时间指令
        executeCmd(assemblyData(snDevice.getMachineCode(), "06", TimerHelper.getTimeCmd(time)));
    }

}
