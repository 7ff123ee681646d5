/*
 * Adapts one BLE meter described by an SNDevice: it gives the advertising name prefix, the ffb0
 * service and the ffb2 characteristic, writes hex commands to ffb2 and decodes the frames that
 * come back. Incoming bytes go one by one into an SN_ReceiveLib built with this adapter.
 * processReceivedCommand takes a whole frame with the sender address, checks frame bytes 1 and 2
 * against the machine code, and dispatches on byte 3. Live and stored readings are decoded by
 * parsingData into glucose, ketone or uric acid results and broadcast through SnDeviceReceiver.
 * The counter mNowIndex carries record numbers across history frames, so the frames of one
 * download must be handled in order.
 */
package com.dortano.multicriteriasdk.msg.eaka;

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
import com.dortano.multicriteriasdk.utils.TimerHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Outgoing commands are built by assemblyData from the machine code, a command type and a payload;
 * the types sent here (02 history, 03 time, 05 clear) share their codes with the reply types
 * handled in processReceivedCommand.
 */
public class EAKADeviceAdapter extends DefaultDeviceAdapter {

    private static final String TAG = EAKADeviceAdapter.class.getSimpleName();
    /**
     * Supplies the machine code that every sent command carries and that received frames must
     * match, plus the name prefix and the labels used in the log.
     */
    private SNDevice snDevice;
    /**
     * Running number of history records decoded so far; readHistoricalData raises it once per
     * record and parsingData sets it back to 0 when it reaches the total.
     */
    private int mNowIndex;
    /**
     * Byte-level frame parser fed by parseData; it is given this adapter when it is built.
     */
    private final SN_ReceiveLib sn_receiveLib;

    public EAKADeviceAdapter(BleCenterManager bleCenterManager, SNDevice snDevice) {
        super(bleCenterManager);
        this.snDevice = snDevice;
        sn_receiveLib = new SN_ReceiveLib(this);
    }

    @Override
    public String[] supportedNames() {
        // Concatenating with an empty string always yields a String; a null prefix becomes the
        // name "null".
        return new String[]{"" + snDevice.getBleNamePrefix()};
    }

    @Override
    public String[] supportedNameRegExps() {
        // No name patterns are offered, only the prefix from supportedNames.
        return new String[0];
    }


    @Override
    public UUID[] serverUUIDs() {
        // One service, ffb0, written in the standard 16-bit Bluetooth base UUID form.
        return new UUID[]{
                UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb")
        };
    }

    @Override
    public UUID[] indicatorUUIDs() {
        // Null: no indication characteristic is declared for this device.
        return null;
    }

    @Override
    public UUID[] notificationUUIDs() {
        // ffb2 is both the notification source and, through executeCmd, the characteristic that
        // commands are written to.
        return new UUID[]{
                UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb")
        };
    }


    /**
     * Left empty; incoming bytes are handled in parseData.
     */
    @Override
    public void processData(UUID characteristicUUID, byte[] data) {
    }

    @Override
    public DeviceDetectionData parseData(UUID characteristicUUID, byte[] data) {
        // Null input is ignored.
        if (null == data) {
            return null;
        }

        // Bytes are passed singly with false as the second argument, so a frame may span several
        // notifications or share one; this method returns null for every input, so no reading is
        // returned from here.
        for (int i = 0; i < data.length; i++) {
            sn_receiveLib.receiveParseByte(data[i], false);
        }
        return null;
    }

    @Override
    public void processReceivedCommand(byte[] receiveData, byte[] address) {
        // The whole frame as hex, two characters per byte, used for the machine code check and the
        // log line.
        String hexString = ByteUtil.bytes2HexString(receiveData);
        // Hex characters 2 to 5 are frame bytes 1 and 2, compared with the machine code. A
        // mismatch sends an error status, and the frame is not handled.
        String deviceCode = hexString.substring(2, 6);
        // TextUtils.isEmpty also covers a null machine code, which counts as a mismatch.
        if (TextUtils.isEmpty(snDevice.getMachineCode()) || !snDevice.getMachineCode().equals(deviceCode)) {
            LogUtils.d("（" + hexString + "==" + snDevice.getName() + "----" + snDevice.getBleNamePrefix() + "：" + snDevice.getMac() + "）设备类型选择错误，请重新选择");
            SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.DEVICE_TEPY_ERROR));
            return;
        }
        // Byte 3 is the frame type; any type other than the six cases below is dropped without a
        // status.
        switch (receiveData[3]) {//类型
            case 0x02://读取记录
                int length = receiveData[6]&0xff;//总帧数
                int nodeIndex = receiveData[7]&0xff;//当前帧数
                // Total and current frame both 0, or both 255, mean there are no stored records; a
                // history-status message with null data and a null address is sent instead of
                // parsing.
                if ((length == 0 && nodeIndex == 0) || (length == 255 && nodeIndex == 255)) { //无数据
                    BaseDetectionData baseDetectionDataAll = new BaseDetectionData();
                    baseDetectionDataAll.setCode(DataStatus.HISTORYSTATUS.getCode());
                    baseDetectionDataAll.setMsg(MulticriteriaSDKManager.getString(R.string.not_data));
                    baseDetectionDataAll.setData(null);
                    SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice, null, baseDetectionDataAll);
                    break;
                }
                readHistoricalData(receiveData, address);//读取历史数据
                break;
            case 0x07://开始测试
                SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_START_TEST));
                break;
            case 0x06: //关机
                SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_SHUTDOWN));
                break;
            case 0x08: //发送测试值
                // Live reading layout: bytes 4-5 are the indicator type, bytes 8-14 the seven-byte
                // record (five time bytes, then two value bytes) and byte 17 the unit.
                String type = ByteUtil.bytes2HexString(Arrays.copyOfRange(receiveData, 4, 6));//指标类型
                String unit = ByteUtil.bytes2HexString(Arrays.copyOfRange(receiveData, 17, 18));//单位
                byte[] testValue = new byte[7];
                System.arraycopy(receiveData, 8, testValue, 0, 7);
                // A total of -1 makes parsingData send the reading with the real-time status and
                // no record numbering.
                parsingData(testValue, type, -1, unit, address);//解析数据
                break;
            case 0x05: //清空历史数据
                // Byte 6 holds the clear result: 1 success, 0 failure; any other value sends
                // nothing.
                byte status = receiveData[6];
                if (status == 0x01) {
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_CLEAN_HISTORY_DATA_SUCCESS));
                } else if (status == 0x00) {
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_CLEAN_HISTORY_DATA_FAIL));
                }
                break;

            case 0x03://时间同步返回
                // The time sync reply has its result at byte 4, not byte 6 as for clear; values
                // other than 0 and 1 send nothing.
                byte status1 = receiveData[4];
                if (status1 == 0x01) {
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_TIME_SET_SUCCESS));
                } else if (status1 == 0x00) {
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_TIME_SET_FAI));
                }
                break;


        }
    }

    /**
     * 读取历史记录
     */
    private void readHistoricalData(byte[] receiveData, byte[] address) {

        // Decodes one history frame: bytes 4-5 type, 6 total frames, 7 this frame's number, 8
        // record count in this frame, 9 unit, then 9-byte records from byte 10; each record raises
        // mNowIndex and goes to parsingData with the total j.
        String type = ByteUtil.bytes2HexString(Arrays.copyOfRange(receiveData, 4, 6));//指标类型
        int length = receiveData[6]&0xff;//总帧数
        int nodeIndex = receiveData[7]&0xff;//当前帧数
        int currentLengthData = receiveData[8]&0xff;//本帧数据长度
        String unit = ByteUtil.bytes2HexString(Arrays.copyOfRange(receiveData, 9, 10));//单位
        int j = 0;//记录下标
        // The total record count is worked out only on the last frame (frame number equals frame
        // total), counting five records for each earlier frame: 3 frames with 2 records in the
        // last give (3-1)*5+2 = 12. On earlier frames j stays 0, so their records report a total
        // of 0.
        if (length == nodeIndex) {
            j = (length - 1) * 5 + currentLengthData;
        }
        List<byte[]> backDataInfoList = new ArrayList<>();
        //读取记录
        int valueLength = 10;//从第10位开始读取
        try {
            // A frame with n records needs 10 + 9n bytes (2 records need 28); if it is shorter,
            // arraycopy throws and the records are read again starting one byte earlier.
            for (int i = 0; i < currentLengthData; i++) {
                byte[] infoItem = new byte[9];
                System.arraycopy(receiveData, valueLength, infoItem, 0, 9);
                backDataInfoList.add(infoItem);
                valueLength += 9;
            }
        } catch (Exception e) {
            // Records copied before the failure are dropped, so the retry starts from an empty
            // list.
            backDataInfoList.clear();
            //读取记录
            valueLength = 9;//从第9位开始读取
            try {
                for (int i = 0; i < currentLengthData; i++) {
                    byte[] infoItem = new byte[9];
                    System.arraycopy(receiveData, valueLength, infoItem, 0, 9);
                    backDataInfoList.add(infoItem);
                    valueLength += 9;
                }
            } catch (Exception ignored) {
            }
        }

        // The counter is raised before each call, so starting from 0 the first record is number 1.
        for (byte[] itemBytes : backDataInfoList) {
            mNowIndex++;
            parsingData(itemBytes, type, j, unit, address);//解析数据
        }
    }

    /**
     * 解析数据
     *
     * @param value
     * @param type
     * @param j
     * @param unit
     */
    private void parsingData(byte[] value, String type, int j, String unit, byte[] address) {
        // Builds and broadcasts one reading from a record whose bytes 0-4 are year offset, month,
        // day, hour and minute and whose bytes 5-6 are the integer and decimal parts of the value;
        // j is -1 for a live reading and otherwise the history total.
        BaseDetectionData baseDetectionData = new BaseDetectionData();
        DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
        // The sender address as hex, sent along with the data.
        String bleMac = ByteUtil.bytes2HexString(address);

        // Byte 0 is added to 2000 to give the year; the record has no seconds, so they are set to
        // 0.
        int year = (value[0] & 0xff) + 2000;
        int month = value[1]&0xff;
        int dayofMonth = value[2]&0xff;
        int hourofDay = value[3]&0xff;
        int minute = value[4]&0xff;
        int second = 0;
        String GulTime = TimerHelper.getStartDate(year, month, dayofMonth, hourofDay, minute, second);
        deviceDetectionData.setTestTime(GulTime);
        byte result[] = new byte[2];                   //结果
        System.arraycopy(value, 5, result, 0, 2);

        int int_value = (result[0]&0xff);
        int decimal_value = (result[1]&0xff);

        IndicatorResultsInfo indicatorResultsInfo = new IndicatorResultsInfo();
        // Types 0001/0002 are glucose, 0003/0004 ketone and 0005/0006 uric acid, and each pair
        // reads the two value bytes with its own SN_ReceiveLib scale. Any other type leaves
        // project type, sample type and result unset but still sends the reading.
        if ("0001".equals(type) || "0002".equals(type)) {  //血糖
            deviceDetectionData.setType(ProjectType.GUL.getName());
            float BloodSugarValue = SN_ReceiveLib.getFloatResult(int_value, decimal_value);
            calculateBloodSugar(indicatorResultsInfo, unit, BloodSugarValue, baseDetectionData);
            // Both branches pass the received code itself, so the sample type is always that of
            // the frame.
            SampleType sampleType = "0001".equals(type) ? new SampleType("0001") : new SampleType("0002");
            deviceDetectionData.setSampleType(sampleType.getDesc());
        } else if ("0003".equals(type) || "0004".equals(type)) { //血酮
            deviceDetectionData.setType(ProjectType.KET.getName());
            float BloodKetoneValue = SN_ReceiveLib.getFloat100Result(int_value, decimal_value);
            calculateBloodKetone(indicatorResultsInfo, unit, BloodKetoneValue, baseDetectionData);
            SampleType sampleType = "0003".equals(type) ? new SampleType("0003") : new SampleType("0004");
            deviceDetectionData.setSampleType(sampleType.getDesc());
        } else if ("0006".equals(type) || "0005".equals(type)) { //尿酸
            deviceDetectionData.setType(ProjectType.URICACID.getName());
            float UricValue = SN_ReceiveLib.getIntResult(int_value, decimal_value);
            calculateUric(indicatorResultsInfo, unit, UricValue, baseDetectionData);
            SampleType sampleType = "0005".equals(type) ? new SampleType("0005") : new SampleType("0006");
            deviceDetectionData.setSampleType(sampleType.getDesc());
        }

        // Sets the counter back when it reaches the history total, so the next download starts
        // again at 1. This runs before setCurrentNumber below, so the record that reaches the
        // total reports 0 as its number. With j = -1 it never matches, and with j = 0 on earlier
        // frames it cannot match because the counter was already raised.
        if (mNowIndex == j) {
            mNowIndex = 0;
        }
        deviceDetectionData.setResult(indicatorResultsInfo);
        if (j == -1) {
            // A low or high message set by the calculate methods is kept; otherwise the status
            // description is used.
            if (TextUtils.isEmpty(baseDetectionData.getMsg())) {
                baseDetectionData.setMsg(DataStatus.REALTIMESTATUS.getDesc());
            }
            baseDetectionData.setCode(DataStatus.REALTIMESTATUS.getCode());
            // The data is the JSON of the reading; live readings carry no current or total number.
            baseDetectionData.setData(JsonUtils.toJsonL(deviceDetectionData));
        } else {
            deviceDetectionData.setCurrentNumber(String.valueOf(mNowIndex));
            deviceDetectionData.setTotalNumber(String.valueOf(j));
            if (TextUtils.isEmpty(baseDetectionData.getMsg())) {
                baseDetectionData.setMsg(DataStatus.HISTORYSTATUS.getDesc());
            }
            baseDetectionData.setCode(DataStatus.HISTORYSTATUS.getCode());
            baseDetectionData.setData(JsonUtils.toJsonL(deviceDetectionData));
        }
        SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice, bleMac, baseDetectionData);
    }


    /**
     * 计算血糖值
     *
     * @param indicatorResultsInfo
     * @param finalUnit
     * @param BloodSugarValue
     */
    private void calculateBloodSugar(IndicatorResultsInfo indicatorResultsInfo, String finalUnit, float BloodSugarValue, BaseDetectionData baseDetectionData) {
        // Formats glucose in the unit named by the hex unit byte. Unit 00 keeps the value and
        // accepts 1.1 to 33.3; unit 55 multiplies by 10 and accepts 20 to 600, so 5.5 becomes
        // 55.0. The limits themselves count as in range. Outside the range the result is the low
        // or high text and the message is set to match; any other unit code leaves the result
        // empty.
        String resultBlood = "";
        if (finalUnit.equals("00")) {//mmol/L
            if (BloodSugarValue < 1.1) {//低于1.1
                resultBlood = MulticriteriaSDKManager.getString(R.string.blood_sugar_L);
                baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
            } else if (BloodSugarValue > 33.3) {//高于33.3
                resultBlood = MulticriteriaSDKManager.getString(R.string.blood_sugar_H);
                baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
            } else {
                resultBlood = String.valueOf(BloodSugarValue);
            }
        } else if (finalUnit.equals("55")) {//mg/dl
            float bloodSugarmgdl = BloodSugarValue * 10;
            if (bloodSugarmgdl < 20) {
                resultBlood = MulticriteriaSDKManager.getString(R.string.blood_sugar_L);
                baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
            } else if (bloodSugarmgdl > 600) {
                resultBlood = MulticriteriaSDKManager.getString(R.string.blood_sugar_H);
                baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
            } else {
                resultBlood = String.valueOf(bloodSugarmgdl);
            }
        }
        Unit unit = new Unit(finalUnit);
        indicatorResultsInfo.setGLU(setResut(resultBlood, unit.getDesc()));
    }

    /**
     * 计算血酮值
     *
     * @param indicatorResultsInfo
     * @param finalUnit
     * @param BloodKetoneValue
     */
    private void calculateBloodKetone(IndicatorResultsInfo indicatorResultsInfo, String finalUnit, float BloodKetoneValue, BaseDetectionData baseDetectionData) {
        // Ketone: unit 00 accepts 0.1 to 6, unit 55 accepts 1.0 to 62.4 on the same value without
        // conversion; out-of-range values and unknown units are handled as for glucose.
        String resultkeet = "";
        if (finalUnit.equals("00")) {//mmol/L
            if (BloodKetoneValue < 0.1) {
                resultkeet = MulticriteriaSDKManager.getString(R.string.blood_sugar_L);
                baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
            } else if (BloodKetoneValue > 6) {
                resultkeet = MulticriteriaSDKManager.getString(R.string.blood_sugar_H);
                baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
            } else {
                resultkeet = String.valueOf(BloodKetoneValue);
            }
        } else if (finalUnit.equals("55")) {//mg/dl
            if (BloodKetoneValue < 1.0) {
                resultkeet = MulticriteriaSDKManager.getString(R.string.blood_sugar_L);
                baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
            } else if (BloodKetoneValue > 62.4) {
                resultkeet = MulticriteriaSDKManager.getString(R.string.blood_sugar_H);
                baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
            } else {
                resultkeet = String.valueOf(BloodKetoneValue);
            }
        }
        Unit unit = new Unit(finalUnit);
        indicatorResultsInfo.setKET(setResut(resultkeet, unit.getDesc()));
    }

    /**
     * 计算尿酸值
     *
     * @param indicatorResultsInfo
     * @param finalUnit
     * @param UricValue
     */
    private void calculateUric(IndicatorResultsInfo indicatorResultsInfo, String finalUnit, float UricValue, BaseDetectionData baseDetectionData) {
        // Uric acid: unit 00 or 11 keeps the value and accepts 181 to 1188; unit 55 divides by 10
        // and accepts 3 to 20, so 150 becomes 15.0. Other units leave the result empty.
        String resultUri = "";
        if (finalUnit.equals("00") || finalUnit.equals("11")) {
            if (UricValue < 181) {
                resultUri = MulticriteriaSDKManager.getString(R.string.blood_sugar_L);
                baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
            } else if (UricValue > 1188) {
                resultUri = MulticriteriaSDKManager.getString(R.string.blood_sugar_H);
                baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
            } else {
                resultUri = String.valueOf(UricValue);
            }
        } else if (finalUnit.equals("55")) {
            float uricMgDl = UricValue / 10f;
            if (uricMgDl < 3) {
                resultUri = MulticriteriaSDKManager.getString(R.string.blood_sugar_L);
                baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
            } else if (uricMgDl > 20) {
                resultUri = MulticriteriaSDKManager.getString(R.string.blood_sugar_H);
                baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
            } else {
                resultUri = String.valueOf(uricMgDl);
            }
        }
        Unit unit = new Unit(finalUnit);
        indicatorResultsInfo.setUA(setResut(resultUri, unit.getDesc()));
    }

    @Override
    public SNDevice getBleDeviceTypeEnum() {
        return snDevice;
    }

    /**
     * 查询历史数据
     */
    @Override
    public void getHistoryData(String sampleType) {
        // Requests stored records with command 02 and a sample type code as payload; codes 0001 to
        // 0006 are sent as given and any other code falls back to 0001. sampleType must not be
        // null, because equals is called on it.
        String command;
        if (sampleType.equals("0001")) {// 血糖   血标
            command = assemblyData(snDevice.getMachineCode(), "02", "0001");
        } else if (sampleType.equals("0002")) {// 血糖   指标
            command = assemblyData(snDevice.getMachineCode(), "02", "0002");
        } else if (sampleType.equals("0003")) {// 血酮   血标
            command = assemblyData(snDevice.getMachineCode(), "02", "0003");
        } else if (sampleType.equals("0004")) {// 血酮  指标
            command = assemblyData(snDevice.getMachineCode(), "02", "0004");
        } else if (sampleType.equals("0005")) {// 尿酸  血标
            command = assemblyData(snDevice.getMachineCode(), "02", "0005");
        } else if (sampleType.equals("0006")) {// 尿酸  指标
            command = assemblyData(snDevice.getMachineCode(), "02", "0006");
        } else {
            command = assemblyData(snDevice.getMachineCode(), "02", "0001");
        }
        executeCmd(command);
    }

    @Override
    public void clearHistoryData() {
        // The clear payload uses 00FF in place of a single sample type code.
        String command = assemblyData(snDevice.getMachineCode(), "05", "00FF0000");
        executeCmd(command);
    }

    @Override
    public void clearHistoryData(String sampleType) {
        // The clear payload is the sample type followed by 0000; unknown codes fall back to 0001,
        // and a null type fails on equals.
        String command;
        if (sampleType.equals("0001")) {// 血糖   血标
            command = assemblyData(snDevice.getMachineCode(), "05", "00010000");
        } else if (sampleType.equals("0002")) {// 血糖   指标
            command = assemblyData(snDevice.getMachineCode(), "05", "00020000");
        } else if (sampleType.equals("0003")) {// 血酮   血标
            command = assemblyData(snDevice.getMachineCode(), "05", "00030000");
        } else if (sampleType.equals("0004")) {// 血酮  指标
            command = assemblyData(snDevice.getMachineCode(), "05", "00040000");
        } else if (sampleType.equals("0005")) {// 尿酸  血标
            command = assemblyData(snDevice.getMachineCode(), "05", "00050000");
        } else if (sampleType.equals("0006")) {// 尿酸  指标
            command = assemblyData(snDevice.getMachineCode(), "05", "00060000");
        } else {
            command = assemblyData(snDevice.getMachineCode(), "05", "00010000");
        }
        executeCmd(command);
    }

    @Override
    public void executeCmd(Object command) {
        // The command's toString must be a hex string; its bytes are written to ffb2, the
        // characteristic notificationUUIDs reports.
        writeCharacteristic(notificationUUIDs()[0], ByteUtil.hexString2Bytes(command.toString()));
    }

    @Override
    protected void preDo() {
        // Syncs the meter clock to the phone's current time; the result comes back through the
        // 0x03 case.
        setTime(System.currentTimeMillis());
    }


    @Override
    public void setTime(long timestamp) {
        // The time payload comes from TimerHelper for the given epoch milliseconds and is sent as
        // command 03.
        String command = assemblyData(snDevice.getMachineCode(), "03", TimerHelper.getTimeCmd(timestamp));
        executeCmd(command);
    }
}
