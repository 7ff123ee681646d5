/*
 * Drives a BLE glucose meter through service ffb0 and characteristic ffb2. parseData passes every
 * notified byte to SN_ReceiveLib. processReceivedCommand checks frame bytes 1–2 against the
 * device's machine code, then switches on the command byte buffer[3]. Real-time readings, history
 * records, status changes and the serial number are sent on through SnDeviceReceiver. Outgoing
 * commands come from assemblyData (machine code, command code, payload) and are written as bytes
 * by executeCmd. preDo sends the clock (06), and the 0x06 reply in turn sends the machine-info
 * request (07), whose reply stores the serial on snDevice.
 */
package com.dortano.multicriteriasdk.msg.goldaq;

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
import com.dortano.multicriteriasdk.utils.TimerHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class GoldAqDeviceAdapter extends DefaultDeviceAdapter {
    private static final String TAG = GoldAqDeviceAdapter.class.getSimpleName();
    /**
     * Built around this adapter; parseData hands it bytes one at a time.
     */
    SN_ReceiveLib sn_receiveLib;
    /**
     * Supplies the name prefix, machine code and MAC, and receives the serial number from the 0x07
     * reply.
     */
    private SNDevice snDevice;
    // running index of the history record being reported
    private int mNowIndex;

    public GoldAqDeviceAdapter(BleCenterManager bleCenterManager, SNDevice bleDeviceTypeEnum) {
        super(bleCenterManager);
        this.snDevice = bleDeviceTypeEnum;
        sn_receiveLib = new SN_ReceiveLib(this);
    }

    /**
     * Always returns null; readings are sent from processReceivedCommand instead.
     */
    @Override
    public DeviceDetectionData parseData(UUID uuid, byte[] notifyValue) {
        for (int i = 0; i < notifyValue.length; i++) {
            sn_receiveLib.receiveParseByte(notifyValue[i]);
        }
        return null;
    }

    @Override
    public UUID[] indicatorUUIDs() {
        return null;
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
     * Appending "" turns a null prefix into the text "null" rather than a null entry.
     */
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
    public void processData(UUID uuid, byte[] data) {

    }

    /**
     * Every field is read from buffer at fixed offsets; data is only hex-encoded into
     * devicePackage and sent along with results.
     */
    @Override
    public void processReceivedCommand(byte[] buffer, byte[] data) {
        // Each byte becomes two hex characters, so substring(2, 6) is buffer[1] and buffer[2]. A
        // mismatch with the machine code sends DEVICE_TEPY_ERROR, and the command is not
        // handled.
        String transmit = ByteUtil.bytes2HexString(buffer);
        String deviceCode = transmit.
                substring(2, 6);
        // An empty machine code also fails here, so no command is handled until the machine code
        // is set.
        if (TextUtils.isEmpty(snDevice.getMachineCode()) || !snDevice.getMachineCode().equals(deviceCode)) {
            LogUtils.d("（" + transmit + "==" + snDevice.getName() + "----" + snDevice.getBleNamePrefix() + "：" + snDevice.getMac() + "）设备类型选择错误，请重新选择");
            SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.DEVICE_TEPY_ERROR));
            return;
        }
        String devicePackage = ByteUtil.bytes2HexString(data);
        switch (buffer[3]) {
            case 0x02://realTime_index_result
                //an-0x00 test error
                BaseDetectionData baseDetectionData = new BaseDetectionData();
                DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
                deviceDetectionData.setTestTime(TimerHelper.getNowSystemTimeToSecond());
                // buffer[4] 0x01 is an out-of-range reading: buffer[5] 0x01 high, 0x02 low, and
                // any other value leaves GLU and msg unset. buffer[4] 0x00 passes the error code
                // in buffer[5] to setError. Any other buffer[4] still sends a result that carries
                // only the test time.
                if (buffer[4] == 0x01) {
                    baseDetectionData.setCode(DataStatus.REALTIMESTATUS.getCode());
                    IndicatorResultsInfo results = new IndicatorResultsInfo();
                    if (buffer[5] == 0x01) {
                        results.setGLU(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_H), ""));
                        baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
                    } else if (buffer[5] == 0x02) {
                        //Too small
                        results.setGLU(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_L), ""));
                        baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
                    }
                    deviceDetectionData.setType(ProjectType.GUL.getName());
                    deviceDetectionData.setResult(results);
                } else if (buffer[4] == 0x00) {
                    baseDetectionData.setMsg(DataStatus.ERRORSTAYUS.getDesc());
                    baseDetectionData.setCode(DataStatus.ERRORSTAYUS.getCode());
                    setError(deviceDetectionData, buffer[5]);
                }
                baseDetectionData.setData(JsonUtils.toJsonL(deviceDetectionData));
                SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice
                        , devicePackage, baseDetectionData);

                break;
            case 0x03:
                //tips(正在采血)
                SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_BLOOD_SPARKLING));
                break;
            case 0x04://realTime_result
                BaseDetectionData baseDetectionData1 = new BaseDetectionData();
                baseDetectionData1.setCode(DataStatus.REALTIMESTATUS.getCode());
                baseDetectionData1.setMsg(DataStatus.REALTIMESTATUS.getDesc());
                DeviceDetectionData detectionData = new DeviceDetectionData();
                detectionData.setType(ProjectType.GUL.getName());
                IndicatorResultsInfo results = new IndicatorResultsInfo();

                byte[] bytes = new byte[11];
                // Copies frame bytes 4–13 into bytes[0..9]: year offset, month, day, hour, minute,
                // two result bytes, sample flag, then temperature high and low; bytes[10] is left
                // at 0.
                System.arraycopy(buffer, 4, bytes, 0, 10);
                int yearData = 2000 + (bytes[0] & 0xff);
                int monthData = bytes[1] & 0xff;
                int daygData = bytes[2] & 0xff;
                int hour = bytes[3] & 0xff;
                int minute = bytes[4] & 0xff;
                int a0 = bytes[5] & 0xff;
                int a1 = bytes[6] & 0xff;
                int sampleTypeFlag = bytes[7] & 0xff;
                float result = SN_ReceiveLib.getFloatResult(a0, a1);//unit mmol/L
                // Example: temperature bytes 0x00 0xFA give 250, reported as "25.0".
                int temperature = ((bytes[8] & 0xff) << 8) + (bytes[9] & 0xff);
                detectionData.setTestTime(TimerHelper.getStartDate(yearData, monthData, daygData, hour, minute, 0));
                detectionData.setTemperature((float) (temperature / 10.0) + "");
                //test result <1.1 or >33.3
                String string;
                // Outside the range the localized low or high label replaces the number; exactly
                // 1.1 or 33.3 still shows as a number.
                if (result < 1.1) {
                    string = MulticriteriaSDKManager.getString(R.string.blood_sugar_L);
                } else if (result > 33.3) {
                    string = MulticriteriaSDKManager.getString(R.string.blood_sugar_H);
                } else {
                    string = String.valueOf(result);
                }
                // Flag 1 maps to sample type 0002 and any other value to 0001, matching the
                // payloads used in getHistoryData and clearHistoryData.
                if (sampleTypeFlag == 1) {
                    detectionData.setSampleType(new SampleType("0002").getDesc());
                } else {
                    detectionData.setSampleType(new SampleType("0001").getDesc());
                }
                results.setGLU(setResut(string, "mmol/L"));
                detectionData.setResult(results);
                baseDetectionData1.setData(JsonUtils.toJsonL(detectionData));

                SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice
                        , devicePackage, baseDetectionData1);
                break;
            case 0x05://history_result_number
                // A value of 0 in buffer[6] is reported as a history message with null data and a
                // null package.
                int length = (buffer[6]) & 0xff;
                //最新结果数量为0时
                if (length == 0) {
                    BaseDetectionData baseDetectionData2 = new BaseDetectionData();
                    baseDetectionData2.setCode(DataStatus.HISTORYSTATUS.getCode());
                    baseDetectionData2.setMsg(MulticriteriaSDKManager.getString(R.string.not_data));
                    baseDetectionData2.setData(null);
                    SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice
                            , null, baseDetectionData2);
                } else {
                    readHistoricalData(buffer, devicePackage);
                }
                break;
            case 0x06://set_system_time
                SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice
                        , new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_TIME_SET_SUCCESS));
                // Once the clock is accepted, asks for machine info (07); the reply is handled in
                // case 0x07.
                executeCmd(assemblyData(snDevice.getMachineCode(), "07", "0000"));
                break;
            case 0x07://machine_info
                byte[] bytes6 = new byte[12];
                // Frame bytes 4–15 hold the serial as 12 ASCII bytes; trim removes leading and
                // trailing spaces and control characters.
                System.arraycopy(buffer, 4, bytes6, 0, 12);
                String machine_nummber = ByteUtil.bytes2ASC(bytes6).trim();
                snDevice.setSn(machine_nummber);
                SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.DEVICEINFO_SN));

                break;
            case 0x08://delete_all_result_history  delete_result_history
                // Any value other than 0x01 or 0x00 sends no status.
                if (buffer[6] == 0x01) {
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_CLEAN_HISTORY_DATA_SUCCESS));
                } else if (buffer[6] == 0x00) {
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_CLEAN_HISTORY_DATA_FAIL));
                }
                break;
            case 0x0a://power_on
                SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_START_TEST));
                break;
            case 0x0b://power off
                SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_SHUTDOWN));
                break;
            default:
                break;
        }

    }

    /**
     * A history frame holds dataLength records of 9 bytes each, starting at offset 9. The total
     * count is known only on the last frame (clength == frameCount); on earlier frames it stays 0.
     */
    private void readHistoricalData(byte[] buffer, String devicePackage) {
        byte sampleFlag = buffer[5];
        //the current frame
        int clength = (buffer[6]) & 0xff;
        int frameCount = (buffer[7]) & 0xff;
        int dataLength = (buffer[8]) & 0xff;
        int allHistoryLength = 0;

        if (clength == frameCount) {
            // Assumes 5 records in each earlier frame: frame 3 of 3 with 2 records gives (3 - 1) *
            // 5 + 2 = 12.
            allHistoryLength = (clength - 1) * 5 + dataLength;
        }
        List<byte[]> bytesList = new ArrayList<>();
        int index = 9;
        // Stops once the frame is too short for another full record, so a short frame yields fewer
        // records instead of throwing.
        for (int i = 0; i < dataLength && index + 9 <= buffer.length; i++) {
            byte[] bytes = new byte[9];
            System.arraycopy(buffer, index, bytes, 0, 9);
            bytesList.add(bytes);
            index += 9;
        }

        for (byte[] bytes : bytesList) {
            // Incremented before parsing, so records count from 1 and the count continues across
            // frames.
            mNowIndex++;
            parsingData(bytes, sampleFlag, allHistoryLength, devicePackage);
        }
    }

    /**
     * Builds and sends one history record: bytes 0–4 are the time, 5–6 the result, 7–8 the
     * temperature, which is divided by 10. sampleFlag comes from the frame and applies to all of
     * its records.
     */
    private void parsingData(byte[] bytes, byte sampleFlag, int allHistoryLength, String devicePackage) {

        BaseDetectionData baseDetectionData1 = new BaseDetectionData();
        baseDetectionData1.setCode(DataStatus.HISTORYSTATUS.getCode());
        baseDetectionData1.setMsg(DataStatus.HISTORYSTATUS.getDesc());
        DeviceDetectionData detectionData = new DeviceDetectionData();
        detectionData.setType(ProjectType.GUL.getName());
        IndicatorResultsInfo results = new IndicatorResultsInfo();
        detectionData.setTotalNumber(allHistoryLength + "");
        detectionData.setCurrentNumber(mNowIndex + "");

        // Resets only when the count equals the total; on earlier frames the total is 0, so the
        // index keeps growing until the last frame.
        if (mNowIndex == allHistoryLength) {
            mNowIndex = 0;
        }

        int yearData = 2000 + (bytes[0] & 0xff);
        int monthData = bytes[1] & 0xff;
        int daygData = bytes[2] & 0xff;
        int hour = bytes[3] & 0xff;
        int minute = bytes[4] & 0xff;

        byte[] data = new byte[2];
        System.arraycopy(bytes, 5, data, 0, 2);
        int a0 = data[0] & 0xff;
        int a1 = data[1] & 0xff;

        float result = SN_ReceiveLib.getFloatResult(a0, a1);//unit mmol/L
        String string;
        //test result <1.1 or >33.3
        if (result < 1.1) {
            // Unlike the real-time case, an out-of-range history value also replaces the message
            // with the low or high test text.
            string = MulticriteriaSDKManager.getString(R.string.blood_sugar_L);
            baseDetectionData1.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
        } else if (result > 33.3) {
            string = MulticriteriaSDKManager.getString(R.string.blood_sugar_H);
            baseDetectionData1.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
        } else {
            string = String.valueOf(result);
        }

        if (sampleFlag == 1) {
            detectionData.setSampleType(new SampleType("0002").getDesc());
        } else {
            detectionData.setSampleType(new SampleType("0001").getDesc());
        }
        int temperature = ((bytes[7] & 0xff) << 8) + (bytes[8] & 0xff);
        detectionData.setTestTime(TimerHelper.getStartDate(yearData, monthData, daygData, hour, minute, 0));
        detectionData.setTemperature((float) (temperature / 10.0) + "");
        results.setGLU(setResut(string, "mmol/L"));
        detectionData.setResult(results);
        baseDetectionData1.setData(JsonUtils.toJsonL(detectionData));

        SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice
                , devicePackage, baseDetectionData1);
    }

    @Override
    public void executeCmd(Object msgObj) {
        // msgObj.toString() must be a hex string; it is written to the same ffb2 characteristic
        // that notifies.
        writeCharacteristic(notificationUUIDs()[0], ByteUtil.hexString2Bytes(msgObj.toString()));
    }


    @Override
    protected void preDo() {
        // Sends the phone's current time, which starts the time-set then machine-info exchange.
        setTime(System.currentTimeMillis());
    }


    @Override
    public void getHistoryData(String sampleType) {
        // Sample type 0001 sends payload 0000 and 0002 sends 0001; any other value sends nothing.
        if ("0001".equals(sampleType)) {
            executeCmd(assemblyData(snDevice.getMachineCode(), "05", "0000"));
        } else if ("0002".equals(sampleType)) {
            executeCmd(assemblyData(snDevice.getMachineCode(), "05", "0001"));
        }
    }

    @Override
    public void clearHistoryData() {
        // Uses payload 00FF instead of one of the per-type payloads used below.
        String data = "00FF";
        executeCmd(assemblyData(snDevice.getMachineCode(), "08", data));
    }

    @Override
    public void clearHistoryData(String sampleType) {
        if ("0001".equals(sampleType)) {
            executeCmd(assemblyData(snDevice.getMachineCode(), "08", "0000"));
        } else if ("0002".equals(sampleType)) {
            executeCmd(assemblyData(snDevice.getMachineCode(), "08", "0001"));
        }
    }

    @Override
    public void setTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Year is sent as an offset from 2000 and the 0-based Calendar month is shifted up, so
        // MONTH 0 is sent as 1. Fields go in year, month, day, hour, minute order, the same order
        // the 0x04 and history records are read in.
        int mYear = calendar.get(Calendar.YEAR) - 2000;
        int mMonth = calendar.get(Calendar.MONTH) + 1;
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        int mHour = calendar.get(Calendar.HOUR_OF_DAY);
        int mMinute = calendar.get(Calendar.MINUTE);
        String data = ByteUtil.intToHex(mYear) + ByteUtil.intToHex(mMonth) +
                ByteUtil.intToHex(mDay) + ByteUtil.intToHex(mHour) + ByteUtil.intToHex(mMinute);
        executeCmd(assemblyData(snDevice.getMachineCode(), "06", data));
    }


}
