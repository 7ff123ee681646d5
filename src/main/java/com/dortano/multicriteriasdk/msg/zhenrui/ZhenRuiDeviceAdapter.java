/*
 * Drives a Bluetooth LE meter whose readings are reported as the GLU indicator. It names one
 * service and one notify characteristic, writes hex command strings to that same characteristic,
 * and turns the device's reply frames into status broadcasts and JSON results sent through
 * SnDeviceReceiver. Notified bytes go one at a time into an SN_ReceiveLib built with this adapter,
 * and processReceivedCommand dispatches frames by the code in byte 3. The shared SNDevice supplies
 * the machine code that every outgoing command carries and every incoming frame is checked
 * against. It also receives the serial number read from 0x07 frames.
 */
package com.dortano.multicriteriasdk.msg.zhenrui;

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
import com.dortano.multicriteriasdk.entity.Unit;
import com.dortano.multicriteriasdk.enumtype.DataStatus;
import com.dortano.multicriteriasdk.enumtype.ProjectType;
import com.dortano.multicriteriasdk.msg.SN_ReceiveLib;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.ByteUtil;
import com.dortano.multicriteriasdk.utils.JsonUtils;
import com.dortano.multicriteriasdk.utils.LogUtils;
import com.dortano.multicriteriasdk.utils.StringUtil;
import com.dortano.multicriteriasdk.utils.TimerHelper;

import java.util.UUID;

public class ZhenRuiDeviceAdapter extends DefaultDeviceAdapter {

    /**
     * Used only when logging the exception caught in the 0x06 branch.
     */
    private static final String TAG = ZhenRuiDeviceAdapter.class.getSimpleName();
    /**
     * Device record passed in by reference. Its machine code addresses commands and gates frames,
     * and the 0x07 branch writes the serial number into it.
     */
    private SNDevice snDevice;

    /**
     * Byte-stream parser that is given this adapter when it is built; parseData feeds it every
     * notified byte.
     */
    SN_ReceiveLib sn_receiveLib;


    public ZhenRuiDeviceAdapter(BleCenterManager mBleCenterManager, SNDevice snDevice) {
        super(mBleCenterManager);
        this.snDevice = snDevice;
        sn_receiveLib = new SN_ReceiveLib(ZhenRuiDeviceAdapter.this);
    }

    @Override
    public DeviceDetectionData parseData(UUID uuid, byte[] value) {
        // Every byte of each notification goes to the same receiver, in arrival order. A null
        // array throws NullPointerException here.
        for (int i = 0; i < value.length; i++) {
            sn_receiveLib.receiveParseByte(value[i]);
        }
        // No result is returned from here; results leave through the broadcasts in
        // processReceivedCommand.
        return null;
    }

    @Override
    public UUID[] serverUUIDs() {
        // The 16-bit service UUID FFB0 expanded with the Bluetooth base UUID.
        UUID SERVER = UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb");
        return new UUID[]{SERVER};
    }


    @Override
    public UUID[] notificationUUIDs() {
        // Characteristic FFB2 is the notification source, and executeCmd writes to it as well.
        UUID NOTIFY = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
        return new UUID[]{NOTIFY};
    }

    @Override
    public UUID[] indicatorUUIDs() {
        // No indication characteristics are used.
        return null;
    }

    @Override
    public String[] supportedNameRegExps() {
        // No regular expressions are offered; the name list below holds the only entry.
        return new String[0];
    }

    @Override
    public String[] supportedNames() {
        // Concatenating with an empty string turns a null prefix into the text "null" instead of a
        // null element.
        return new String[]{"" + snDevice.getBleNamePrefix()};
    }

    @Override
    public SNDevice getBleDeviceTypeEnum() {
        return snDevice;
    }


    @Override
    public void processData(UUID uuid, byte[] value) {

    }

    @Override
    public void executeCmd(Object msg) {
        // msg must be a hex string. Its toString is converted to raw bytes and written to FFB2,
        // the same characteristic that delivers notifications.
        UUID writeUuid = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
        writeCharacteristic(writeUuid, ByteUtil.hexString2Bytes(msg.toString()));
    }

    @Override
    public void processReceivedCommand(byte[] command, byte[] value) {
        // The device type is read from command bytes 1 and 2 (hex characters 2 to 5). A mismatch
        // or an empty stored machine code reports DEVICE_TEPY_ERROR, and the frame is not
        // handled. The command needs at least 3 bytes, or substring throws.
        String machineCode = ByteUtil.bytes2HexString(command).substring(2, 6);
        if (TextUtils.isEmpty(snDevice.getMachineCode()) || !snDevice.getMachineCode().equals(machineCode)) {
            LogUtils.d("（" + ByteUtil.bytes2HexString(command) + "==" + snDevice.getName() + "----" + snDevice.getBleNamePrefix() + "：" + snDevice.getMac() + "）设备类型选择错误，请重新选择");
            SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.DEVICE_TEPY_ERROR));
            return;
        }
        // Byte 3 holds the frame code; codes not listed here are ignored and nothing is broadcast.
        switch (command[3]) {
            case 0x03://扫描到试纸状态
                SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_BLOOD_SPARKLING));
                break;
            case 0x04://实时结果。测试结束
                formatData(command, value);
                break;
            case 0x05://历史命令返回
                // The total and current record counts come from bytes 6-7 and 8-9. Only when both
                // are zero is an empty history result sent, with null data and no raw bytes.
                int sumCount = SN_ReceiveLib.getIntResult(command[6], command[7]);
                int currentCount = SN_ReceiveLib.getIntResult(command[8], command[9]);
                if (sumCount == 0 && currentCount == 0) {
                    BaseDetectionData baseDetectionData = new BaseDetectionData();
                    baseDetectionData.setCode(DataStatus.HISTORYSTATUS.getCode());
                    baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.not_data));
                    baseDetectionData.setData(null);
                    SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice, null, baseDetectionData);
                } else {
                    // Any other pair of counts, even a zero total, is decoded as one record that
                    // carries its position in the history.
                    DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
                    deviceDetectionData.setCurrentNumber(String.valueOf(currentCount));
                    deviceDetectionData.setTotalNumber(String.valueOf(sumCount));
                    formatHistoryData(command, value, deviceDetectionData);
                }
                break;
            case 0x06:
                try {
                    // Byte 11 is the outcome: 1 is success, 0 is failure, and any other value
                    // broadcasts nothing. A frame too short to have byte 11 is treated as a
                    // failure.
                    if (command[11] == 0x01) {
                        SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_TIME_SET_SUCCESS));
                    } else if (command[11] == 0x00) {
                        SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_TIME_SET_FAI));
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_TIME_SET_FAI));
                    LogUtils.d(ZhenRuiDeviceAdapter.TAG, e.getMessage());
                }
                // The 07 command is sent next whatever the outcome. Frames with code 0x07 are
                // parsed below as the serial number.
                String cmd = assemblyData(snDevice.getMachineCode(), "07", "0000");
                executeCmd(cmd);
                break;
            case 0x07:
                // Bytes 4-15 are read as ASCII and trimmed into the device's serial. A frame
                // shorter than 16 bytes makes arraycopy throw.
                byte[] bytes = new byte[12];
                System.arraycopy(command, 4, bytes, 0, 12);
                snDevice.setSn(ByteUtil.bytes2ASC(bytes).trim());
                break;
            case 0x08:
                // Byte 7 is the result of the clear; any other value broadcasts nothing.
                if (command[7] == 0x01) {
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_CLEAN_HISTORY_DATA_SUCCESS));
                } else if (command[7] == 0x00) {
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_CLEAN_HISTORY_DATA_FAIL));
                }
                break;
            case 0x0B:
                SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_SHUTDOWN));
                break;
        }
    }

    /**
     * Decodes a live result frame by copying command[4..18], so the frame needs at least 19 bytes
     * or arraycopy throws before anything is sent. Offsets in the copy are 0-5 for time, 9-10 for
     * the raw value, 12 for the unit, and 14 for the digit and sample type.
     */
    private void formatData(byte[] command, byte[] value) {
        BaseDetectionData detectionData = new BaseDetectionData();
        detectionData.setCode(DataStatus.REALTIMESTATUS.getCode());
        detectionData.setMsg(DataStatus.REALTIMESTATUS.getDesc());
        DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
        IndicatorResultsInfo indicatorResultsInfo = new IndicatorResultsInfo();
        deviceDetectionData.setType(ProjectType.GUL.getName());
        byte[] bytes = new byte[15];
        System.arraycopy(command, 4, bytes, 0, 15);
        // The year byte is added to 2000, and the other five bytes are used unchanged, without
        // range checks.
        int year = (bytes[0] & 0xFF) + 2000;
        int month = bytes[1] & 0xFF;
        int day = bytes[2] & 0xFF;
        int hour = bytes[3] & 0xFF;
        int minute = bytes[4] & 0xFF;
        int second = bytes[5] & 0xFF;
        // Before the value is decoded, code 04 is sent back carrying the test's own timestamp
        // followed by 0001. This reply goes out even when the unit byte is unknown.
        String clearCmd = assemblyData(snDevice.getMachineCode(), "04", TimerHelper.getTimeCmd(TimerHelper.stampToLong(TimerHelper.getStartDate(year, month, day, hour, minute, second))) + "0001");
        executeCmd(clearCmd);
        // The high nibble of command[18] is passed as the digit to getFloatResultByDigit, together
        // with bytes 9 and 10 (command[13] and [14]).
        int digit = (bytes[14] & 0xf0) >> 4;
        // The sample type comes from the low four bits of command[18]. Zero means "0001", and any
        // other value means "0002".
        String sampleTypeBits = ByteUtil.byteToBit(bytes[14]).substring(4, 8);
        int bitResult = Integer.parseInt(sampleTypeBits, 2);
        float result = StringUtil.stringToFloat(SN_ReceiveLib.getFloatResultByDigit(bytes[9] & 0xFF, bytes[10] & 0xFF, digit));
        // Unit byte 1 selects code "55" and 0 selects "00". Any other value skips
        // calculateBloodSugar, so the result has no GLU entry and the message stays the real-time
        // description.
        int unitCode = bytes[12] & 0xFF;
        if (bitResult == 0) {
            deviceDetectionData.setSampleType(new SampleType("0001").getDesc());
        } else {
            deviceDetectionData.setSampleType(new SampleType("0002").getDesc());
        }
        if (unitCode == 1) {
            calculateBloodSugar(indicatorResultsInfo, "55", result, detectionData);
        } else if (unitCode == 0) {
            calculateBloodSugar(indicatorResultsInfo, "00", result, detectionData);
        }
        deviceDetectionData.setTestTime(TimerHelper.getStartDate(year, month, day, hour, minute, second));
        deviceDetectionData.setResult(indicatorResultsInfo);
        detectionData.setData(JsonUtils.toJsonL(deviceDetectionData));
        // Live results are sent with the application context, while history records use the BLE
        // manager's context. The raw notification is attached as hex.
        SnDeviceReceiver.sendDeviceData(MulticriteriaSDKManager.getApplication(), snDevice, ByteUtil.bytes2HexString(value), detectionData);
    }

    //格式化数据
    private void calculateBloodSugar(IndicatorResultsInfo indicatorResultsInfo, String unitCode, float result, BaseDetectionData detectionData) {
        // Checks the value against a range for each unit: "00" accepts 1.1 to 33.3 and "55"
        // accepts 20 to 600. Out of range gives the low or high text and overwrites
        // detectionData's message; in range gives String.valueOf. For example, 35.0 with "00"
        // gives the high text, and 450.0 with "55" gives "450.0".
        String bloodSugar;
        if (unitCode.equals("00")) {
            // The float is widened to double for the comparison. A reading of 1.1f (1.10000002...)
            // is therefore not below 1.1 and is shown, and 33.3f (33.2999992...) is not above
            // 33.3.
            if (result < 1.1) {
                bloodSugar = MulticriteriaSDKManager.getString(R.string.blood_sugar_L);
                detectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
            } else if (result > 33.3) {
                bloodSugar = MulticriteriaSDKManager.getString(R.string.blood_sugar_H);
                detectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
            } else {
                bloodSugar = String.valueOf(result);
            }
        } else if (unitCode.equals("55")) {
            if (result < 20) {
                bloodSugar = MulticriteriaSDKManager.getString(R.string.blood_sugar_L);
                detectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
            } else if (result > 600) {
                bloodSugar = MulticriteriaSDKManager.getString(R.string.blood_sugar_H);
                detectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
            } else {
                bloodSugar = String.valueOf(result);
            }
        } else {
            // Neither caller reaches this branch, since both pass only "00" or "55"; any other
            // code would store an empty value.
            bloodSugar = "";
        }
        // The unit code is turned into its description through Unit and stored with the value as
        // the GLU result.
        indicatorResultsInfo.setGLU(setResut(bloodSugar, new Unit(unitCode).getDesc()));
    }

    /**
     * Decodes one history record by copying command[10..20], so the frame needs at least 21 bytes.
     * Offsets in the copy are 0-5 for time, 6-7 for the raw value, 8 for the digit and sample
     * type, and 9 for the unit. The record counts were already read by the caller.
     */
    private void formatHistoryData(byte[] command, byte[] value, DeviceDetectionData deviceDetectionData) {
        BaseDetectionData detectionData = new BaseDetectionData();
        detectionData.setCode(DataStatus.HISTORYSTATUS.getCode());
        detectionData.setMsg(DataStatus.HISTORYSTATUS.getDesc());
        IndicatorResultsInfo indicatorResultsInfo = new IndicatorResultsInfo();
        byte[] bytes = new byte[11];
        System.arraycopy(command, 10, bytes, 0, 11);
        int year = (bytes[0] & 0xFF) + 2000;
        int month = bytes[1] & 0xFF;
        int day = bytes[2] & 0xFF;
        int hour = bytes[3] & 0xFF;
        int minute = bytes[4] & 0xFF;
        int second = bytes[5] & 0xFF;
        int digit = (bytes[8] & 0xf0) >> 4;
        int highNum = bytes[6] & 0xFF;
        int lowNum = bytes[7] & 0xFF;
        // The sample type is taken from the low nibble of command[18], whose high nibble is the
        // digit.
        String sampleTypeBits = ByteUtil.byteToBit(bytes[8]).substring(4, 8);
        int bitResult = Integer.parseInt(sampleTypeBits, 2);
        if (bitResult == 0) {
            deviceDetectionData.setSampleType(new SampleType("0001").getDesc());
        } else {
            deviceDetectionData.setSampleType(new SampleType("0002").getDesc());
        }
        // The value bytes are command[16] and command[17].
        float result = StringUtil.stringToFloat(SN_ReceiveLib.getFloatResultByDigit(highNum, lowNum, digit));
        // The unit comes from command[19] and is mapped as in formatData; any other value leaves
        // GLU unset.
        int unitCode = bytes[9] & 0xFF;
        if (unitCode == 1) {
            calculateBloodSugar(indicatorResultsInfo, "55", result, detectionData);
        } else if (unitCode == 0) {
            calculateBloodSugar(indicatorResultsInfo, "00", result, detectionData);
        }

        deviceDetectionData.setTestTime(TimerHelper.getStartDate(year, month, day, hour, minute, second));
        deviceDetectionData.setResult(indicatorResultsInfo);
        deviceDetectionData.setType(ProjectType.GUL.getName());
        detectionData.setData(JsonUtils.toJsonL(deviceDetectionData));
        // No reply is written for history records, unlike live results.
        SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice, ByteUtil.bytes2HexString(value), detectionData);
    }

    @Override
    protected void preDo() {
        // Sets the device clock to the phone's current time. The 0x06 reply then makes
        // processReceivedCommand send the 07 command.
        setTime(System.currentTimeMillis());
    }

    @Override
    public void getHistoryData(String sampleType) {
        // Sample type "0001" is requested with parameter 0000 and "0002" with 0001, matching the
        // nibble decode where 0 means "0001". Any other value, including null, sends nothing.
        if ("0001".equals(sampleType)) {
            String cmd = assemblyData(snDevice.getMachineCode(), "05", "0000");
            executeCmd(cmd);
        } else if ("0002".equals(sampleType)) {
            String cmd = assemblyData(snDevice.getMachineCode(), "05", "0001");
            executeCmd(cmd);
        }
    }


    @Override
    public void clearHistoryData() {
        // Parameter FFFF clears without choosing a sample type; the result is read from 0x08
        // frames.
        String cmd = assemblyData(snDevice.getMachineCode(), "08", "FFFF");
        executeCmd(cmd);
    }

    @Override
    public void clearHistoryData(String sampleType) {
        // Uses the same mapping as getHistoryData, and unknown types send nothing.
        if ("0001".equals(sampleType)) {
            String cmd = assemblyData(snDevice.getMachineCode(), "08", "0000");
            executeCmd(cmd);
        } else if ("0002".equals(sampleType)) {
            String cmd = assemblyData(snDevice.getMachineCode(), "08", "0001");
            executeCmd(cmd);
        }
    }

    @Override
    public void setTime(long time) {
        // The time payload comes from TimerHelper.getTimeCmd, the same encoding formatData uses to
        // send a test time back.
        String cmd = assemblyData(snDevice.getMachineCode(), "06", TimerHelper.getTimeCmd(time));
        executeCmd(cmd);
    }

}
