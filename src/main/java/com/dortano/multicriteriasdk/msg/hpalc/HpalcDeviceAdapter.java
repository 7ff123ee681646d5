/*
 * Connects one BLE multi-test meter to the SDK by turning outgoing requests into hex frames and
 * incoming notifications into broadcasts. Requests are built with assemblyData around the device's
 * machine code, which defaults to 2000, and written by executeCmd. Received bytes go one at a time
 * into SN_ReceiveLib from parseData, and decoded frames reach processReceivedCommand, which
 * dispatches on the command byte and sends results or states through SnDeviceReceiver. The field
 * mSampleType carries a history walk across replies: getHistoryData(String) sets it, the
 * sequence-number reply stores newNumber and asks for the first record, and each record reply asks
 * for the next until newNumber is reached. On readiness preDo reads the device clock, and that
 * reply sets the clock to the phone's time.
 */
package com.dortano.multicriteriasdk.msg.hpalc;

import android.text.TextUtils;
import android.util.Log;

import com.dortano.R;
import com.dortano.multicriteriasdk.MulticriteriaSDKManager;
import com.dortano.multicriteriasdk.bean.BaseDetectionData;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleCenterManager;
import com.dortano.multicriteriasdk.blebooth.DefaultDeviceAdapter;
import com.dortano.multicriteriasdk.entity.DeviceDetectionState;
import com.dortano.multicriteriasdk.entity.IndicatorResultsInfo;
import com.dortano.multicriteriasdk.entity.SNDevice;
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
import java.util.List;
import java.util.UUID;

import static com.dortano.multicriteriasdk.entity.DeviceDetectionState.DetectionStateEnum.DEVICEINFO_SN;
import static com.dortano.multicriteriasdk.entity.DeviceDetectionState.DetectionStateEnum.DEVICE_COSLE_SOUND_SUCCEEDED;
import static com.dortano.multicriteriasdk.entity.DeviceDetectionState.DetectionStateEnum.DEVICE_OPEN_SOUND_SUCCEEDED;
import static com.dortano.multicriteriasdk.entity.DeviceDetectionState.DetectionStateEnum.STATE_BLOOD_SPARKLING;
import static com.dortano.multicriteriasdk.entity.DeviceDetectionState.DetectionStateEnum.STATE_CLEAN_HISTORY_DATA_FAIL;
import static com.dortano.multicriteriasdk.entity.DeviceDetectionState.DetectionStateEnum.STATE_CLEAN_HISTORY_DATA_SUCCESS;
import static com.dortano.multicriteriasdk.entity.DeviceDetectionState.DetectionStateEnum.STATE_SHUTDOWN;
import static com.dortano.multicriteriasdk.entity.DeviceDetectionState.DetectionStateEnum.STATE_START_TEST;
import static com.dortano.multicriteriasdk.entity.DeviceDetectionState.DetectionStateEnum.STATE_TIME_SET_FAI;
import static com.dortano.multicriteriasdk.entity.DeviceDetectionState.DetectionStateEnum.STATE_TIME_SET_SUCCESS;

/**
 * 多功能仪
 */
public class HpalcDeviceAdapter extends DefaultDeviceAdapter {
    private static final String TAG = HpalcDeviceAdapter.class.getSimpleName();
    /**
     * Created in the constructor with this adapter passed in and kept for the adapter's lifetime;
     * parseData feeds it every received notification byte.
     */
    private final SN_ReceiveLib sn_receiveLib;//协议解析库
    /**
     * Decides whether the numbers of a version-below-2 sequence-number reply go into the
     * serial-number or the order-number fields; it starts true, every call of
     * sendHistoryOrderNumber sets it false, and nothing in this class sets it back to true.
     */
    private boolean isOldOrderNumber = true;//是否按旧序列号返回编号
    /**
     * Device descriptor passed with every broadcast; it supplies the BLE name prefix and machine
     * code, receives the serial number read by command 0x07, and gets the default machine code
     * 2000 written into it by the command builders when none is set.
     */
    private SNDevice snDevice;
    /**
     * Non-empty only during a history walk started by getHistoryData(String): while set,
     * sequence-number replies request records instead of reporting numbers, and each record reply
     * requests the next; it is cleared when the walk reaches newNumber and by every other history
     * and sequence-number entry point.
     */
    private String mSampleType;
    /**
     * Last record number of the current walk, taken from the end number of the sequence-number
     * reply; with several groups in a version-2 reply each group overwrites it, so the last
     * group's end is the one kept.
     */
    private int newNumber;

    /**
     * Builds the adapter for one device and binds the receive library to this instance, which is
     * how frames it completes come back through processReceivedCommand.
     */
    public HpalcDeviceAdapter(final BleCenterManager mBleCenterManager, final SNDevice snDevice) {
        super(mBleCenterManager);
        this.snDevice = snDevice;
        sn_receiveLib = new SN_ReceiveLib(this);
    }

    /**
     * Reports false for the base adapter's log-handling switch.
     */
    @Override
    protected boolean isHandleLogByChild() {
        return false;
    }

    /**
     * Has an empty body; decoding of notification bytes happens in parseData instead.
     */
    @Override
    public void processData(final UUID characteristicUUID, final byte[] data) {

    }

    /**
     * Pushes each notification byte, in order, into the receive library. Results are not returned
     * from here but broadcast when a frame is dispatched to processReceivedCommand, so this always
     * returns null.
     */
    @Override
    public DeviceDetectionData parseData(final UUID characteristicUUID, final byte[] data) {
        for (int i = 0; i < data.length; i++) {
            //逐个字节解析
            sn_receiveLib.receiveParseByte(data[i]);
        }

        return null;
    }

    /**
     * 协议库回调数据接口
     */
    @Override
    public void processReceivedCommand(byte[] commandData, byte[] commanByte) {
        // Dispatches one decoded frame on its command byte at index 3. commandData is indexed
        // directly, while commanByte is only turned into hex and forwarded as the raw payload of
        // some broadcasts. Command bytes not listed fall to the empty default and produce nothing.
        switch (commandData[3]) {
            case 0x02:
                // Error report: the envelope carries the error status, and the record inside it,
                // stamped with the phone's current time, carries the error code and message.
                BaseDetectionData baseDetectionData1 = new BaseDetectionData();
                DeviceDetectionData deviceDetectionData1 = new DeviceDetectionData();
                deviceDetectionData1.setTestTime(TimerHelper.getNowSystemTimeToSecond());
                baseDetectionData1.setCode(DataStatus.ERRORSTAYUS.getCode());
                baseDetectionData1.setMsg(DataStatus.ERRORSTAYUS.getDesc());
                String errorCode = "0";
                String errorStr = "";
                // Only the low nibble of byte 9 picks the error, so 0x13 reads as E-3; nibbles 10
                // to 15 hit the default and leave code and message unset, but the record is still
                // sent.
                switch (commandData[9] & 0x0f) {
                    case 0:
                        errorCode = "0";
                        errorStr = "仪器异常";
                        deviceDetectionData1.setErrorMsg(errorStr);
                        deviceDetectionData1.setErrorCode("E-" + errorCode);
                        break;
                    case 1:
                        errorCode = "1";
                        errorStr = "电力不足";
                        deviceDetectionData1.setErrorMsg(errorStr);
                        deviceDetectionData1.setErrorCode("E-" + errorCode);
                        break;
                    case 2:
                        errorCode = "2";
                        errorStr = "测试环境温度过高或过低";
                        deviceDetectionData1.setErrorMsg(errorStr);
                        deviceDetectionData1.setErrorCode("E-" + errorCode);
                        break;
                    case 3:
                        errorCode = "3";
                        errorStr = "错误操作，比如使用用过的试条";
                        deviceDetectionData1.setErrorMsg(errorStr);
                        deviceDetectionData1.setErrorCode("E-" + errorCode);
                        break;
                    case 4:
                        errorCode = "4";
                        errorStr = "试条或检测错误";
                        deviceDetectionData1.setErrorMsg(errorStr);
                        deviceDetectionData1.setErrorCode("E-" + errorCode);
                        break;
                    case 5:
                        errorCode = "5";
                        errorStr = "仪器吸入样本到测试完成之间，拔条";
                        deviceDetectionData1.setErrorMsg(errorStr);
                        deviceDetectionData1.setErrorCode("E-" + errorCode);
                        break;
                    case 6:
                        errorCode = "6";
                        errorStr = "仪器参数错误";
                        deviceDetectionData1.setErrorMsg(errorStr);
                        deviceDetectionData1.setErrorCode("E-" + errorCode);
                        break;
                    case 7:
                        errorCode = "7";
                        errorStr = "吸样不足";
                        deviceDetectionData1.setErrorMsg(errorStr);
                        deviceDetectionData1.setErrorCode("E-" + errorCode);
                        break;
                    case 8:
                        errorCode = "8";
                        errorStr = "测试过程数据异常";
                        deviceDetectionData1.setErrorMsg(errorStr);
                        deviceDetectionData1.setErrorCode("E-" + errorCode);
                        break;
                    case 9:
                        errorCode = "9";
                        errorStr = "红细胞压积异常";
                        deviceDetectionData1.setErrorMsg(errorStr);
                        deviceDetectionData1.setErrorCode("E-" + errorCode);
                        break;
                    default:
                        break;
                }
                // The record is serialized into the envelope as JSON and the raw frame is sent
                // beside it as hex.
                baseDetectionData1.setData(JsonUtils.toJsonL(deviceDetectionData1));
                SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice, ByteUtil.bytes2HexString(commanByte), baseDetectionData1);
                break;
            case 0x03:
                // Only a value of 1 in byte 7 produces the STATE_BLOOD_SPARKLING status; other
                // values send nothing.
                if (commandData[7] == 1) {
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(STATE_BLOOD_SPARKLING));
                }
                break;
            case 0x04: {
                //接收实时数据
                byte[] realTimeByte = new byte[21];
                // Real-time result: the 21-byte record starts at index 6 and its 2-byte number at
                // index 4, so the frame must hold at least 27 bytes or arraycopy throws.
                byte[] realNumberByte = new byte[2];
                System.arraycopy(commandData, 6, realTimeByte, 0, realTimeByte.length);
                System.arraycopy(commandData, 4, realNumberByte, 0, realNumberByte.length);
                // The hex round trip reads the two bytes big-endian: 01 2C gives "012C" and record
                // number 300.
                String realNumber = ByteUtil.bytes2HexString(realNumberByte);
                int realNumberInt = Integer.parseInt(realNumber, 16);
                // Passing true makes parseData tag the envelope with the real-time status instead
                // of the history one.
                parseData(realNumberInt, realTimeByte, commanByte, true);
                break;
            }
            case 0x05:
                //子命令 1：历史编号，2：历史数据
                if (commandData[4] == 1) {
                    // Sub-command 1 answers a sequence-number request; bytes 8 to 11 all zero mean
                    // the device holds no records of that type, which is reported as a history
                    // status with null data before the method returns at once.
                    if ((commandData[8] & 0xFF) == 0 && (commandData[9] & 0xFF) == 0 && (commandData[10] & 0xFF) == 0 && (commandData[11] & 0xFF) == 0) {
                        //未查询到历史数据0
                        BaseDetectionData baseDetectionData = new BaseDetectionData();
                        baseDetectionData.setCode(DataStatus.HISTORYSTATUS.getCode());
                        baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.not_data));
                        baseDetectionData.setData(null);
                        // The no-data notice is sent without a raw frame.
                        SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice, null, baseDetectionData);
                        return;
                    }
                    // The hex string has two characters per byte, so hex offsets are twice the
                    // byte index. Byte 2 selects the layout: below 2, a single start/end pair sits
                    // at bytes 8–9 and 10–11 (characters 16–19 and 20–23); from 2 up, byte 5
                    // counts the 7-byte groups that follow.
                    String s = ByteUtil.bytes2HexString(commandData);
                    //版本位小于2时只返回一组编号，否则返回多组编号
                    if ((commandData[2] & 0xFF) < 2) {
                        //起始和结束历史编号（各2字节）
                        int startNum = Integer.parseInt(s.substring(16, 20), 16);
                        // Bytes 8 to 11 of 00 01 00 0A give start 1 and end 10.
                        int endNum = Integer.parseInt(s.substring(20, 24), 16);
                        // During a walk only the first record is requested here, and newNumber
                        // marks where the walk will stop; outside a walk the pair is reported
                        // instead.
                        if (!TextUtils.isEmpty(mSampleType)) {
                            newNumber = endNum;
                            sendHistoryDataCommand(mSampleType, startNum);
                        } else {
                            List<DeviceDetectionData> list = new ArrayList<>();
                            BaseDetectionData baseDetectionData = new BaseDetectionData();
                            baseDetectionData.setCode(DataStatus.ORDERNUMBER.getCode());
                            baseDetectionData.setMsg(DataStatus.ORDERNUMBER.getDesc());
                            DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
                            // Project byte 6 and sample byte 7 are joined into one label, for
                            // example 00 and 03 give 血糖尿液; a sample code without a name adds
                            // nothing.
                            deviceDetectionData.setSampleType(getProjectType(commandData[6]) + getSampleType(commandData[7] & 0xFF));
                            deviceDetectionData.setType(getProjectTypeName(commandData[6]));
                            //判断是新序列号还是旧序列号
                            if (isOldOrderNumber) {
                                deviceDetectionData.setEndSerialNumber(endNum + "");
                                deviceDetectionData.setStartSerialNumber(startNum + "");
                            } else {
                                deviceDetectionData.setEndOrderNumber(endNum + "");
                                deviceDetectionData.setStartOrderNumber(startNum + "");
                            }
                            list.add(deviceDetectionData);
                            // Even a single pair is sent as a one-element list, the same shape as
                            // the multi-group reply.
                            baseDetectionData.setData(JsonUtils.toJsonL(list));
                            SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice, null, baseDetectionData);
                        }

                    } else if ((commandData[2] & 0xFF) >= 2) {
                        //每组编号占7字节，从第6字节开始
                        int index = commandData[5] & 0xFF;
                        // Group i starts at index 6 + 7·i; inside a group, byte 1 is the project,
                        // byte 2 the sample type, bytes 3–4 the start and bytes 5–6 the end number
                        // (hex characters 6–9 and 10–13).
                        List<DeviceDetectionData> list = new ArrayList<>();
                        int j = 6;
                        for (int i = 0; i < index; i++) {
                            byte[] b = new byte[7];
                            System.arraycopy(commandData, j, b, 0, b.length);
                            String s1 = ByteUtil.bytes2HexString(b);
                            // A group 00 01 03 00 05 00 0C yields start 5, end 12, project 尿酸 and
                            // sample 尿液.
                            int startNum = Integer.parseInt(s1.substring(6, 10), 16);
                            int endNum = Integer.parseInt(s1.substring(10, 14), 16);
                            // In walk mode a record request is written for every group, not only
                            // the first, and newNumber keeps just the last group's end.
                            if (!TextUtils.isEmpty(mSampleType)) {
                                newNumber = endNum;
                                sendHistoryDataCommand(mSampleType, startNum);
                            } else {
                                DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
                                deviceDetectionData.setEndOrderNumber(endNum + "");
                                deviceDetectionData.setStartOrderNumber(startNum + "");
                                deviceDetectionData.setType(getProjectTypeName(b[1]));
                                deviceDetectionData.setSampleType(getProjectType(b[1]) + getSampleType(b[2] & 0xFF));
                                list.add(deviceDetectionData);
                            }
                            j += 7;
                        }
                        // Outside a walk all groups go out together as one ORDERNUMBER list;
                        // during a walk nothing is reported here.
                        if (TextUtils.isEmpty(mSampleType)) {
                            BaseDetectionData baseDetectionData = new BaseDetectionData();
                            baseDetectionData.setCode(DataStatus.ORDERNUMBER.getCode());
                            baseDetectionData.setMsg(DataStatus.ORDERNUMBER.getDesc());
                            baseDetectionData.setData(JsonUtils.toJsonL(list));
                            SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice, null, baseDetectionData);
                        }
                    }
                } else if (commandData[4] == 2) {
                    // Sub-command 2 returns one stored record: its number is at bytes 5–6 and the
                    // 21-byte record at index 7, one byte later than in the real-time frame. Any
                    // exception from copying, parsing, broadcasting or the next request is
                    // reported as the no-data history status.
                    try {
                        byte[] historyByte = new byte[21];
                        byte[] hisNumberByte = new byte[2];
                        System.arraycopy(commandData, 7, historyByte, 0, historyByte.length);
                        System.arraycopy(commandData, 5, hisNumberByte, 0, hisNumberByte.length);
                        String hisNumber = ByteUtil.bytes2HexString(hisNumberByte);
                        int hisNumberInt = Integer.parseInt(hisNumber, 16);
                        parseData(hisNumberInt, historyByte, commanByte, false);
                        //当前条数 < 最新序列号 往下获取历史数据
                        if (!TextUtils.isEmpty(mSampleType)) {
                            // Walk step: with newNumber 10, record 3 requests record 4, and record
                            // 10 ends the walk; a record number past newNumber ends it as well.
                            if (hisNumberInt < newNumber) {
                                sendHistoryDataCommand(mSampleType, hisNumberInt + 1);
                            } else {
                                // Clearing here stops the chaining, so a later sequence-number
                                // reply is reported rather than walked.
                                mSampleType = "";
                            }
                        }
                    } catch (Exception e) {
                        //未查询到历史数据0
                        BaseDetectionData baseDetectionData = new BaseDetectionData();
                        baseDetectionData.setCode(DataStatus.HISTORYSTATUS.getCode());
                        baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.not_data));
                        baseDetectionData.setData(null);
                        SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice, null, baseDetectionData);
                    }
                }
                break;
            case 0x06:
                // Byte 11 of the time-set reply gives the outcome: 1 success, 0 failure, any other
                // value no status; a frame too short to have byte 11 is reported as a failure and
                // its message logged.
                try {
                    //设置时间结果
                    if (commandData[11] == 1) {
                        SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(STATE_TIME_SET_SUCCESS));
                    } else if (commandData[11] == 0) {
                        SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(STATE_TIME_SET_FAI));
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(STATE_TIME_SET_FAI));
                    LogUtils.d(TAG,e.getMessage());
                }
                // A fixed preassembled frame is written after every time-set reply, whatever its
                // outcome.
                executeCmd("534E0620000700002D");
                break;
            case 0x07:
                try {
                    // The serial number is the 12 bytes from index 4 read as ASCII and trimmed; it
                    // is stored on snDevice before the DEVICEINFO_SN status is broadcast, so
                    // listeners can read it from the device. Any exception ends the case with no
                    // status sent.
                    byte[] snByte = new byte[12];
                    System.arraycopy(commandData, 4, snByte, 0, snByte.length);

                    snDevice.setSn(ByteUtil.bytes2ASC(snByte).trim());
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DEVICEINFO_SN));
                } catch (Exception ignored) { }
                break;
            case 0x08:
                // Clear-history reply: byte 8 is 1 for success and 0 for failure; other values
                // send nothing.
                if (commandData[8] == 1) {
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(STATE_CLEAN_HISTORY_DATA_SUCCESS));
                } else if (commandData[8] == 0) {
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(STATE_CLEAN_HISTORY_DATA_FAIL));
                }
                break;
            case 0x0A:
                // Commands 0x0A and 0x0B read no payload; they map straight to STATE_START_TEST
                // and STATE_SHUTDOWN.
                SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(STATE_START_TEST));
                break;
            case 0x0B:
                SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(STATE_SHUTDOWN));
                break;
            case 0x0C: {
                // Device clock reply: bytes 4 to 9 hold the year as an offset from 2000, then
                // month, day, hour, minute and second, each unsigned.
                int year = (commandData[4] & 0xFF) + 2000;
                int month = commandData[5] & 0xFF;
                int day = commandData[6] & 0xFF;
                int hour = commandData[7] & 0xFF;
                int minute = commandData[8] & 0xFF;
                int second = commandData[9] & 0xFF;
                Log.i("Notify", year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + second);
                BaseDetectionData baseDetectionData = new BaseDetectionData();
                baseDetectionData.setCode(DataStatus.GET_TIME.getCode());
                baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.get_time));
                // The data sent here is the formatted date string from TimerHelper rather than a
                // serialized record.
                baseDetectionData.setData(TimerHelper.getStartDate(year, month, day, hour, minute, second));
                SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice, null, baseDetectionData);
                // After the device time is broadcast, the device clock is set to the phone's
                // current time, so each getDeviceTime call also resynchronizes the clock and later
                // yields a 0x06 reply.
                setTime(System.currentTimeMillis());
                break;
            }
            case 0x0F:
                //01 打开；00 关闭
                if (commandData[4] == 1) {
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DEVICE_OPEN_SOUND_SUCCEEDED));
                } else if (commandData[4] == 0) {
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DEVICE_COSLE_SOUND_SUCCEEDED));
                }
                break;
            default:
        }
    }

    /**
     * Wraps one 21-byte record in an envelope whose status marks it real-time or history, stamps
     * its test time, and hands both to setDataType, which fills and broadcasts them. dataBytes is
     * the raw frame and is used only as hex.
     */
    private void parseData(int number, byte[] currentTimeBytes, byte[] dataBytes, boolean realTime) {
        BaseDetectionData baseDetectionData = new BaseDetectionData();
        DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
        // The record number is kept as a decimal string, so 0x012C shows as 300.
        deviceDetectionData.setCurrentNumber(String.valueOf(number));
        if (realTime) {
            baseDetectionData.setCode(DataStatus.REALTIMESTATUS.getCode());
            baseDetectionData.setMsg(DataStatus.REALTIMESTATUS.getDesc());
        } else {
            baseDetectionData.setCode(DataStatus.HISTORYSTATUS.getCode());
            baseDetectionData.setMsg(DataStatus.HISTORYSTATUS.getDesc());
        }
        String currentByte = ByteUtil.bytes2HexString(dataBytes);
        // The test time is computed first; setDataType then reads the same record for everything
        // else.
        deviceDetectionData.setTestTime(calculatingTime(currentTimeBytes));
        setDataType(currentTimeBytes, currentByte, deviceDetectionData, baseDetectionData);
    }

    /**
     * 根据协议字节配置不同项目返回数据体
     */
    private void setDataType(byte[] tempByte, String currentByte, DeviceDetectionData deviceDetectionData, BaseDetectionData baseDetectionData) {
        // Decodes a 21-byte record: bytes 0–9 hold the time (see calculatingTime), 12 the project,
        // 13–14 the result, 15 the decimal digits (high nibble) and sample code (low nibble), 16
        // the unit, 17 the meal state (low nibble), 18 the hematocrit, 19 a range flag (high
        // nibble) with four status bits (low nibble), and 20 the calibration code.
        IndicatorResultsInfo indicatorResultsInfo = new IndicatorResultsInfo();
        int holdTime = tempByte[10] & 0xFF;
        float afterSensorMean = tempByte[13] & 0xFF;
        float afterSensorMean2 = tempByte[14] & 0xFF;
        // Byte 15 packs two nibbles: 0x21 gives 2 decimal digits and sample code 1, whose label is
        // 质控液.
        int decimalDigits = (tempByte[15] & 0xF0) >> 4;
        int sampleTypeCode = tempByte[15] & 0x0F;
        // The receive library combines the two result bytes with the digit count into the text
        // that is shown as the measured value.
        String testResultData = SN_ReceiveLib.getFloatResultByDigit((int) afterSensorMean, (int) afterSensorMean2, decimalDigits);
        byte dataTypeByte = tempByte[12];
        ///单位字节
        byte unitByte = tempByte[16];
        // The high nibble of byte 19 is the range flag: 1 replaces the shown value with a
        // below-range text and 2 with an above-range text, each also replacing the envelope
        // message; any other value shows the measured value.
        int flagByte = (tempByte[19] & 0xF0) >> 4;
        // Characters 4 to 7 of the bit string of byte 19, which the check below requires to be
        // exactly four long before reading single bits from it.
        String flag = ByteUtil.byteToBit(tempByte[19]).substring(4, 8);
        ///机器码
        String b = currentByte.substring(6, 10);
        // Byte 18 becomes the hematocrit as an unsigned decimal string, 0xFF giving "255". b holds
        // hex characters 6–9 of the raw frame, its bytes 3 and 4; when they read 2000, the default
        // machine code of the command builders, the status bits and calibration code stay unset.
        deviceDetectionData.setHematocrit((tempByte[18] & 0xFF) + "");
        ///机器码为2000时不读取标志位和校准码
        if (!TextUtils.isEmpty(flag) && flag.length() == 4 && !"2000".equals(b)) {
            //预测标志 0001
            deviceDetectionData.setPredictorFlag(flag.substring(3, 4));
            //测试时间校准标志 0010
            deviceDetectionData.setTimeCalibrationFlags(flag.substring(2, 3));
            //掉电后首条数据标志 0100
            deviceDetectionData.setFirstDataFlagAfterPowerFailure(flag.substring(1, 2));
            //历史时间校准标志 1000
            deviceDetectionData.setHistoryTimeCalibrationFlags(flag.substring(0, 1));
            // Calibration codes are padded to two digits: 7 gives C07 and 12 gives C12, while a
            // three-digit value such as 120 gives C120.
            int code = (tempByte[20] & 0xff);
            if (code <= 9) {
                deviceDetectionData.setCalibrationCode("C0" + code);
            } else {
                deviceDetectionData.setCalibrationCode("C" + code);
            }
        }
        // Only the low nibble of byte 17 counts: 0 means random, 1 before a meal (fasting), 2
        // after a meal, and any other value the undefined label.
        int testNutritionalTime = tempByte[17] & 0x0F;
        String mealTime = "";
        if (testNutritionalTime == 0) {
            mealTime = "随机";
        } else if (testNutritionalTime == 1) {
            mealTime = "餐前(空腹)";
        } else if (testNutritionalTime == 2) {
            mealTime = "餐后(非空腹)";
        } else {
            mealTime = "未定义";
        }
        indicatorResultsInfo.setTestNutritionalTime(mealTime);
        Unit unit1;
        // Unit byte values 0 to 6 each map to a fixed Unit code whose description goes with the
        // result; any other value gives Unit("").
        switch (unitByte) {
            case 0:
                unit1 = new Unit("00");
                break;
            case 1:
                unit1 = new Unit("55");
                break;
            case 2:
                unit1 = new Unit("11");
                break;
            case 3:
                unit1 = new Unit("33");
                break;
            case 4:
                unit1 = new Unit("99");
                break;
            case 5:
                unit1 = new Unit("66");
                break;
            case 6:
                unit1 = new Unit("AA");
                break;
            default:
                unit1 = new Unit("");
        }
        // Byte 12 picks which indicator of IndicatorResultsInfo receives the result; setResut gets
        // the shown text, the unit description and the measured value. Projects 0, 1, 2, 10 and 11
        // also get a sample-type label, the lipid values 3 to 9 only set the LIP type, and any
        // other byte leaves both unset while the record is still sent.
        switch (dataTypeByte) {
            case 0:
                if (flagByte == 1) {
                    indicatorResultsInfo.setGLU(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_L), unit1.getDesc(), testResultData));
                    baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
                } else if (flagByte == 2) {
                    indicatorResultsInfo.setGLU(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_H), unit1.getDesc(), testResultData));
                    baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
                } else {
                    indicatorResultsInfo.setGLU(setResut(testResultData, unit1.getDesc(), testResultData));
                }
                deviceDetectionData.setSampleType("血糖" + getSampleType(sampleTypeCode));
                deviceDetectionData.setType(ProjectType.GUL.getName());
                break;
            case 1:
                if (flagByte == 1) {
                    indicatorResultsInfo.setUA(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_L), unit1.getDesc(), testResultData));
                    baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
                } else if (flagByte == 2) {
                    indicatorResultsInfo.setUA(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_H), unit1.getDesc(), testResultData));
                    baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
                } else {
                    indicatorResultsInfo.setUA(setResut(testResultData, unit1.getDesc(), testResultData));
                }
                deviceDetectionData.setSampleType("尿酸" + getSampleType(sampleTypeCode));
                deviceDetectionData.setType(ProjectType.URICACID.getName());
                break;
            case 2:
                if (flagByte == 1) {
                    // Ketone is the one project whose below-range text is the literal <0.1 rather
                    // than the shared low-range string.
                    indicatorResultsInfo.setKET(setResut("<0.1", unit1.getDesc(), testResultData));
                    baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
                } else if (flagByte == 2) {
                    indicatorResultsInfo.setKET(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_H), unit1.getDesc(), testResultData));
                    baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
                } else {
                    indicatorResultsInfo.setKET(setResut(testResultData, unit1.getDesc(), testResultData));
                }
                deviceDetectionData.setSampleType("血酮" + getSampleType(sampleTypeCode));
                deviceDetectionData.setType(ProjectType.KET.getName());
                break;
            case 3:
                if (flagByte == 1) {
                    indicatorResultsInfo.setCHOL(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_L), unit1.getDesc(), testResultData));
                    baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
                } else if (flagByte == 2) {
                    indicatorResultsInfo.setCHOL(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_H), unit1.getDesc(), testResultData));
                    baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
                } else {
                    indicatorResultsInfo.setCHOL(setResut(testResultData, unit1.getDesc(), testResultData));
                }
                deviceDetectionData.setType(ProjectType.LIP.getName());
                break;
            case 4:
                if (flagByte == 1) {
                    indicatorResultsInfo.setHDLC(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_L), unit1.getDesc(), testResultData));
                    baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
                } else if (flagByte == 2) {
                    indicatorResultsInfo.setHDLC(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_H), unit1.getDesc(), testResultData));
                    baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
                } else {
                    indicatorResultsInfo.setHDLC(setResut(testResultData, unit1.getDesc(), testResultData));
                }
                deviceDetectionData.setType(ProjectType.LIP.getName());
                break;
            case 5:
                if (flagByte == 1) {
                    indicatorResultsInfo.setTG(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_L), unit1.getDesc(), testResultData));
                    baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
                } else if (flagByte == 2) {
                    indicatorResultsInfo.setTG(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_H), unit1.getDesc(), testResultData));
                    baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
                } else {
                    indicatorResultsInfo.setTG(setResut(testResultData, unit1.getDesc(), testResultData));
                }
                deviceDetectionData.setType(ProjectType.LIP.getName());
                break;
            case 6:
                if (flagByte == 1) {
                    indicatorResultsInfo.setLDLC(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_L), unit1.getDesc(), testResultData));
                    baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
                } else if (flagByte == 2) {
                    indicatorResultsInfo.setLDLC(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_H), unit1.getDesc(), testResultData));
                    baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
                } else {
                    indicatorResultsInfo.setLDLC(setResut(testResultData, unit1.getDesc(), testResultData));
                }
                deviceDetectionData.setType(ProjectType.LIP.getName());
                break;
            case 7:
                if (flagByte == 1) {
                    indicatorResultsInfo.setNONHDLC(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_L), unit1.getDesc(), testResultData));
                    baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
                } else if (flagByte == 2) {
                    indicatorResultsInfo.setNONHDLC(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_H), unit1.getDesc(), testResultData));
                    baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
                } else {
                    indicatorResultsInfo.setNONHDLC(setResut(testResultData, unit1.getDesc(), testResultData));
                }
                deviceDetectionData.setType(ProjectType.LIP.getName());
                break;
            case 8:
                if (flagByte == 1) {
                    indicatorResultsInfo.setTCHDLC(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_L), unit1.getDesc(), testResultData));
                    baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
                } else if (flagByte == 2) {
                    indicatorResultsInfo.setTCHDLC(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_H), unit1.getDesc(), testResultData));
                    baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
                } else {
                    indicatorResultsInfo.setTCHDLC(setResut(testResultData, unit1.getDesc(), testResultData));
                }
                deviceDetectionData.setType(ProjectType.LIP.getName());
                break;
            case 9:
                if (flagByte == 1) {
                    indicatorResultsInfo.setLDLCHDLC(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_L), unit1.getDesc(), testResultData));
                    baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
                } else if (flagByte == 2) {
                    indicatorResultsInfo.setLDLCHDLC(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_H), unit1.getDesc(), testResultData));
                    baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
                } else {
                    indicatorResultsInfo.setLDLCHDLC(setResut(testResultData, unit1.getDesc(), testResultData));
                }
                deviceDetectionData.setType(ProjectType.LIP.getName());
                break;
            case 10:
                if (flagByte == 1) {
                    indicatorResultsInfo.setCrea(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_L), unit1.getDesc(), testResultData));
                    baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
                } else if (flagByte == 2) {
                    indicatorResultsInfo.setCrea(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_H), unit1.getDesc(), testResultData));
                    baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
                } else {
                    indicatorResultsInfo.setCrea(setResut(testResultData, unit1.getDesc(), testResultData));
                }
                deviceDetectionData.setSampleType("肌酐" + getSampleType(sampleTypeCode));
                deviceDetectionData.setType(ProjectType.CREA.getName());
                break;
            case 11:
                if (flagByte == 1) {
                    indicatorResultsInfo.setHGB(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_L), unit1.getDesc(), testResultData));
                    baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
                } else if (flagByte == 2) {
                    indicatorResultsInfo.setHGB(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_H), unit1.getDesc(), testResultData));
                    baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
                } else {
                    indicatorResultsInfo.setHGB(setResut(testResultData, unit1.getDesc(), testResultData));
                }
                deviceDetectionData.setSampleType("血红蛋白" + getSampleType(sampleTypeCode));
                deviceDetectionData.setType(ProjectType.HGB.getName());
                break;
            default:
                break;
        }
        deviceDetectionData.setResult(indicatorResultsInfo);
        // The record is serialized into the status envelope, which is what is sent, as on the
        // error path of command 0x02.
        baseDetectionData.setData(JsonUtils.toJsonL(deviceDetectionData));
        // The raw frame travels as hex beside the envelope.
        SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice, currentByte, baseDetectionData);
    }

    /**
     * 返回协议类型对应 名称
     */
    private String getProjectTypeName(byte dataTypeByte) {
        // Maps a project byte to its ProjectType name: 0xFF, read as -1 from a signed byte, means
        // several indicators, the lipid values 3 to 9 all share LIP, and unknown bytes give an
        // empty string.
        String type = "";
        switch (dataTypeByte) {
            case -1:
                //多类型指标
                type = ProjectType.MULTIPLE_TYPES.getName();
                break;
            case 0:
                //血糖
                type = ProjectType.GUL.getName();
                break;
            case 1:
                //尿酸
                type = ProjectType.URICACID.getName();
                break;
            case 2:
                //血酮
                type = ProjectType.KET.getName();
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                type = ProjectType.LIP.getName();
                break;
            case 10:
                //肌酐
                type = ProjectType.CREA.getName();
                break;
            case 11:
                //血红蛋白
                type = ProjectType.HGB.getName();
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * 根据起始时间加上偏移秒数计算测试时间
     */
    private String calculatingTime(byte[] strTime) {
        // Test time is a start timestamp plus an offset: bytes 0–5 give the year offset from 2000,
        // month, day, hour, minute and second, and bytes 6–9 a big-endian count of seconds. An
        // offset of 00 00 0E 10 is 3600 seconds, adding 3,600,000 ms, so the result is one hour
        // after the start.
        int year = (strTime[0] & 0xff) + 2000;
        int month = strTime[1] & 0xff;
        int day = strTime[2] & 0xff;
        int whichHour = strTime[3] & 0xff;
        int whichMinute = strTime[4] & 0xff;
        int whichSecond = strTime[5] & 0xff;
        String startDate = TimerHelper.getStartDate(year, month, day, whichHour, whichMinute, whichSecond);
        byte[] timeByte = new byte[4];
        System.arraycopy(strTime, 6, timeByte, 0, timeByte.length);
        String s = ByteUtil.bytes2HexString(timeByte);
        int second = (int) Long.parseLong(s, 16);
        long secondMax = (second * 1000L);
        long startTimeLong = TimerHelper.stampToLong(startDate) + secondMax;
        return TimerHelper.longToStamp(startTimeLong);
    }

    /**
     * The GATT service UUID this adapter uses for the device.
     */
    @Override
    public UUID[] serverUUIDs() {
        return new UUID[]{
                UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb")
        };
    }

    /**
     * Notifications come from the ffb2 characteristic, the same UUID executeCmd writes to.
     */
    @Override
    public UUID[] notificationUUIDs() {
        return new UUID[]{
                UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb")
        };
    }

    /**
     * No indication characteristics are used.
     */
    @Override
    public UUID[] indicatorUUIDs() {
        return new UUID[0];
    }

    /**
     * Devices are matched by the single name prefix held in snDevice; the string concatenation
     * turns a null prefix into "null".
     */
    @Override
    public String[] supportedNames() {
        return new String[]{snDevice.getBleNamePrefix()+""};
    }

    /**
     * No regular-expression name matching is offered.
     */
    @Override
    public String[] supportedNameRegExps() {
        return new String[0];
    }

    @Override
    public SNDevice getBleDeviceTypeEnum() {
        return null;
    }

    /**
     * Accepts any object whose toString is a hex string, converts it to bytes and writes them to
     * the ffb2 characteristic; every command in this class goes out through here.
     */
    @Override
    public void executeCmd(Object command) {
        UUID serviceUuid = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
        byte[] bytes = ByteUtil.hexString2Bytes(command.toString());
        writeCharacteristic(serviceUuid, bytes);
    }

    /**
     * Reads the device time each time the base adapter signals readiness, which starts the
     * read-then-set clock exchange.
     */
    @Override
    protected void preDo() {
        //每次准备就绪后获取一下时间
        getDeviceTime();
    }

    /**
     * 获取时间
     */
    @Override
    public void getDeviceTime() {
        // Fills in the default machine code 2000 when none is set, then asks for the device clock
        // with command 0C and payload 0000; the answer arrives as command 0x0C. Exceptions from
        // the write are printed, not rethrown.
        if (TextUtils.isEmpty(snDevice.getMachineCode())) {
            snDevice.setMachineCode("2000");
        }
        String assemblyCmd = assemblyData(snDevice.getMachineCode(), "0C", "0000");
        try {
            executeCmd(assemblyCmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置时间
     */
    @Override
    public void setTime(long time) {
        // Sends command 06 with the payload TimerHelper builds from the given millisecond time,
        // after the same machine-code default; the outcome comes back as command 0x06.
        if (TextUtils.isEmpty(snDevice.getMachineCode())) {
            snDevice.setMachineCode("2000");
        }
        String assemblyCmd = assemblyData(snDevice.getMachineCode(), "06", TimerHelper.getTimeCmd(time));
        try {
            executeCmd(assemblyCmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取历史数据 先获取最新历史数据序列号
     */
    @Override
    public void getHistoryData(String sampleType) {
        // Starts a history walk: storing sampleType turns the next sequence-number reply into a
        // request for the first record, and each record reply then asks for the following one
        // until newNumber.
        mSampleType = sampleType;
        sendHistoryOrderNumber(sampleType);
    }


    /**
     * 获取历史数据
     */
    @Override
    public void getHistoryData(String sampleType, int number) {
        // Fetches a single record by number: clearing mSampleType keeps its reply from triggering
        // further requests.
        mSampleType = "";
        sendHistoryDataCommand(sampleType, number);
    }

    /**
     * 发送获取历史数据指令
     */
    private void sendHistoryDataCommand(String sampleType, int number) {
        // Sends sub-command 0502 for one record: the sample-type code selects a fixed three-byte
        // prefix, followed by the record number as four lowercase hex digits and 0000, so number
        // 300 becomes 012c. Codes other than the ten listed send nothing, and sampleType must not
        // be null because equals is called on it.
        if (TextUtils.isEmpty(snDevice.getMachineCode())) {
            snDevice.setMachineCode("2000");
        }
        if (sampleType.equals("0001")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "0502", "000000" + String.format("%04x", number) + "0000");
            executeCmd(assemblyCmd);
        } else if (sampleType.equals("0002")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "0502", "000001" + String.format("%04x", number) + "0000");
            executeCmd(assemblyCmd);
        } else if (sampleType.equals("0005")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "0502", "000100" + String.format("%04x", number) + "0000");
            executeCmd(assemblyCmd);
        } else if (sampleType.equals("0006")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "0502", "000101" + String.format("%04x", number) + "0000");
            executeCmd(assemblyCmd);
        } else if (sampleType.equals("0003")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "0502", "000200" + String.format("%04x", number) + "0000");
            executeCmd(assemblyCmd);
        } else if (sampleType.equals("0004")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "0502", "000201" + String.format("%04x", number) + "0000");
            executeCmd(assemblyCmd);
        } else if (sampleType.equals("0010")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "0502", "000A00" + String.format("%04x", number) + "0000");
            executeCmd(assemblyCmd);
        } else if (sampleType.equals("0011")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "0502", "000A01" + String.format("%04x", number) + "0000");
            executeCmd(assemblyCmd);
        } else if (sampleType.equals("0007")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "0502", "000B00" + String.format("%04x", number) + "0000");
            executeCmd(assemblyCmd);
        } else if (sampleType.equals("0008")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "0502", "000B01" + String.format("%04x", number) + "0000");
            executeCmd(assemblyCmd);
        }
    }

    /**
     * 获取最新历史序列号
     */
    @Override
    public void getSerialNumber(String tv_standardType) {
        // Reports sequence numbers without walking: clearing mSampleType makes the 0x05 reply
        // broadcast the start and end numbers.
        mSampleType = "";
        sendHistoryOrderNumber(tv_standardType);
    }

    /**
     * 获取最新历史序列号
     */
    @Override
    public void getHistoryOrderNumber(String tv_standardType) {
        // Does the same as getSerialNumber: clears the walk state and requests the sequence
        // numbers for one type.
        mSampleType = "";
        sendHistoryOrderNumber(tv_standardType);
    }

    /**
     * 设置声音开关
     *
     * @param enable true: 打开 false: 关闭
     */
    @Override
    public void setVoiceSwitch(boolean enable) {
        // Command 0F with payload 01 turns sound on and 00 turns it off; the answer arrives as
        // command 0x0F.
        if (TextUtils.isEmpty(snDevice.getMachineCode())) {
            snDevice.setMachineCode("2000");
        }
        if (enable) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "0F", "01");
            executeCmd(assemblyCmd);
        } else {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "0F", "00");
            executeCmd(assemblyCmd);
        }
    }

    /**
     * 发送获取序列号
     */
    private void sendHistoryOrderNumber(String sampleType) {
        // Sends sub-command 0501 with the same ten sample-type prefixes as sendHistoryDataCommand.
        // isOldOrderNumber is set false first, even for an unknown code that sends nothing, so
        // version-below-2 replies from then on fill the order-number fields.
        isOldOrderNumber = false;
        if (TextUtils.isEmpty(snDevice.getMachineCode())) {
            snDevice.setMachineCode("2000");
        }
        if (sampleType.equals("0001")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "0501", "000000");
            executeCmd(assemblyCmd);
        } else if (sampleType.equals("0002")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "0501", "000001");
            executeCmd(assemblyCmd);
        } else if (sampleType.equals("0005")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "0501", "000100");
            executeCmd(assemblyCmd);
        } else if (sampleType.equals("0006")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "0501", "000101");
            executeCmd(assemblyCmd);
        } else if (sampleType.equals("0003")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "0501", "000200");
            executeCmd(assemblyCmd);
        } else if (sampleType.equals("0004")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "0501", "000201");
            executeCmd(assemblyCmd);
        } else if (sampleType.equals("0010")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "0501", "000A00");
            executeCmd(assemblyCmd);
        } else if (sampleType.equals("0011")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "0501", "000A01");
            executeCmd(assemblyCmd);
        } else if (sampleType.equals("0007")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "0501", "000B00");
            executeCmd(assemblyCmd);
        } else if (sampleType.equals("0008")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "0501", "000B01");
            executeCmd(assemblyCmd);
        }
    }

    /**
     * 清除历史数据
     */
    @Override
    public void clearHistoryData() {
        // Uses the fixed payload FFFF00 under command 08 instead of a per-type prefix; the outcome
        // arrives as command 0x08.
        if (TextUtils.isEmpty(snDevice.getMachineCode())) {
            snDevice.setMachineCode("2000");
        }
        String assemblyCmd = assemblyData(snDevice.getMachineCode(), "08", "FFFF00");
        executeCmd(assemblyCmd);
    }

    /**
     * 不同主题清除历史数据
     */
    @Override
    public void clearHistoryData(String sampleType) {
        // Clears history for one sample-type code with the same ten prefixes as the history
        // requests; any other code sends nothing.
        if (TextUtils.isEmpty(snDevice.getMachineCode())) {
            snDevice.setMachineCode("2000");
        }
        if (sampleType.equals("0001")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "08", "000000");
            executeCmd(assemblyCmd);
        } else if (sampleType.equals("0002")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "08", "000001");
            executeCmd(assemblyCmd);
        } else if (sampleType.equals("0005")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "08", "000100");
            executeCmd(assemblyCmd);
        } else if (sampleType.equals("0006")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "08", "000101");
            executeCmd(assemblyCmd);
        } else if (sampleType.equals("0003")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "08", "000200");
            executeCmd(assemblyCmd);
        } else if (sampleType.equals("0004")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "08", "000201");
            executeCmd(assemblyCmd);
        } else if (sampleType.equals("0010")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "08", "000A00");
            executeCmd(assemblyCmd);
        } else if (sampleType.equals("0011")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "08", "000A01");
            executeCmd(assemblyCmd);
        } else if (sampleType.equals("0007")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "08", "000B00");
            executeCmd(assemblyCmd);
        } else if (sampleType.equals("0008")) {
            String assemblyCmd = assemblyData(snDevice.getMachineCode(), "08", "000B01");
            executeCmd(assemblyCmd);
        }
    }

    /**
     * 项目类型
     */
    private String getProjectType(byte dataTypeByte) {
        // Gives the Chinese label used to build sample-type strings in sequence-number replies;
        // unlike getProjectTypeName it names each lipid value separately, for example 8 gives
        // 血脂TC/HDL.
        String type = "";
        switch (dataTypeByte) {
            case -1:
                type = "多类型指标";

                break;
            case 0:
                type = "血糖";
                break;
            case 1:
                type = "尿酸";
                break;
            case 2:
                type = "血酮";
                break;
            case 3:
                type = "血脂TC";
                break;
            case 4:
                type = "血脂HDL";
                break;
            case 5:
                type = "血脂TG";
                break;
            case 6:
                type = "血脂LDL";
                break;
            case 7:
                type = "血脂NONHDL";
                break;
            case 8:
                type = "血脂TC/HDL";
                break;
            case 9:
                type = "血脂LDL/HDL";
                break;
            case 10:
                type = "肌酐";
                break;
            case 11:
                //血红蛋白
                type = "血红蛋白";
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * 样本类型
     */
    private String getSampleType(int type) {
        // Names the sample code: 1, 2, 3, 14 and 15 have their own labels, 4 to 13 all read as
        // unrestricted, and 0 or any value above 15 gives an empty string, leaving just the
        // project name in joined labels.
        String sample = "";
        switch (type) {
            case 1:
                sample = "质控液";
                break;
            case 2:
                sample = "室间质评质控液";
                break;
            case 3:
                sample = "尿液";
                break;
            case 14:
                sample = "工装标准条";
                break;
            case 15:
                sample = "注册标准条";
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                sample = "不限定类型";
                break;
            default:
                break;
        }
        return sample;
    }
}
