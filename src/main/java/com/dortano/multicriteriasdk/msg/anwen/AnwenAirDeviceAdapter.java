/*
 * Talks to a blood glucose meter over one BLE characteristic. Incoming notification bytes are fed
 * one at a time into an SN_ReceiveLib built with this adapter, and processReceivedCommand turns
 * each command into detection-state events or readings that it broadcasts through
 * SnDeviceReceiver. Outgoing commands go through executeCmd, which either writes a fixed frame
 * chosen by a small integer or writes a hex string built by assemblyData. preDo sends the time;
 * the device's time reply makes the adapter request the serial number, and the reply to that
 * updates the SNDevice. Every command is first checked against the SNDevice's machine code, and a
 * mismatch is reported as a device-type error.
 */
package com.dortano.multicriteriasdk.msg.anwen;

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

import java.util.UUID;

/**
 * 安稳血糖仪：血糖蓝牙仪数据解析<br/>
 */
public class AnwenAirDeviceAdapter extends DefaultDeviceAdapter {
    /**
     * The same object is sent with every event, and case 7 writes the serial number into it before
     * broadcasting.
     */
    private SNDevice snDevice;
    private static final String TAG = AnwenAirDeviceAdapter.class.getSimpleName();
    /**
     * Holds the same manager that is passed to super; the code uses it and the inherited
     * mBleCenterManager interchangeably to get the context.
     */
    BleCenterManager bleCenterManager;
    /**
     * Built with this adapter and fed one byte at a time by parseData.
     */
    SN_ReceiveLib sn_receiveLib;

    public AnwenAirDeviceAdapter(BleCenterManager centralManager, SNDevice snDevice) {
        super(centralManager);
        this.snDevice = snDevice;
        this.bleCenterManager = centralManager;
        sn_receiveLib = new SN_ReceiveLib(this);
    }


    @Override
    public DeviceDetectionData parseData(UUID uuid, byte[] data) {
        // Each notification is fed in byte by byte, and the method always returns null; any result
        // comes from the events that processReceivedCommand broadcasts.
        for (int i = 0; i < data.length; i++) {
            sn_receiveLib.receiveParseByte(data[i]);
        }
        return null;
    }

    @Override
    public UUID[] serverUUIDs() {
        return new UUID[]{
                UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb")
        };
    }

    @Override
    public UUID[] notificationUUIDs() {
        // The same ffb2 characteristic is used for notifications and, in executeCmd, for writes.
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
        return new String[]{"" + snDevice.getBleNamePrefix()};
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
    public void executeCmd(Object d) {
        UUID write = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
        // Integer codes pick fixed frames: 1, 2 and 4 write prebuilt bytes, 3 sends the current
        // time, and any other number does nothing. Any other object is written as a hex string,
        // such as one built by assemblyData.
        if (d instanceof Number) {
            int cmd = (Integer) d;
            switch (cmd) {
                case 1:
                    writeCharacteristic(write, ByteUtil.hexString2Bytes("534e0800120153494e4f54"));
                    break;
                case 3:
                    setTime(System.currentTimeMillis());
                    break;
                case 2:
                    writeCharacteristic(write, ByteUtil.hexString2Bytes("534E0600120500001D"));
                    break;
                case 4:
                    writeCharacteristic(write, ByteUtil.hexString2Bytes("534E06001208000020"));
                    break;
            }

        } else {
            writeCharacteristic(write, ByteUtil.hexString2Bytes(d.toString()));
        }

    }

    @Override
    public void processReceivedCommand(byte[] command, byte[] orginaldata) {
        // Both arrays become hex text: data is used for the machine-code check and logging, and
        // orginalData is passed along with readings.
        String data = ByteUtil.bytes2HexString(command);
        String orginalData = ByteUtil.bytes2HexString(orginaldata);
        try {
            // Hex characters 2 to 5 are the second and third bytes. For command bytes 0x10, 0xAB,
            // 0xCD, the machine code is the hex of 0xAB followed by that of 0xCD, compared
            // case-sensitively with the stored code.
            String machineCode = data.substring(2, 6);
            // A mismatch reports a device-type error, and the frame is not dispatched.
            if (TextUtils.isEmpty(snDevice.getMachineCode()) || !snDevice.getMachineCode().equals(machineCode)) {
                LogUtils.d("（" + data + "==" + snDevice.getName() + "----" + snDevice.getBleNamePrefix() + "：" + snDevice.getMac() + "）设备类型选择错误，请重新选择");
                DeviceDetectionState deviceDetectionState = new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.DEVICE_TEPY_ERROR);
                SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, deviceDetectionState);
                return;
            }

            // The fourth byte is the command code. Read as a signed byte, values 0x80 and above
            // are negative and match no case.
            int cmd = command[3];
            switch (cmd) {
                case 1:
                    DeviceDetectionState deviceDetectionState = new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_CONNECTION_SUCCESS);
                    //提交血糖连接的进度
                    SnDeviceReceiver.sendDeviceDetectionStatus(bleCenterManager.getmContext(), this.snDevice, deviceDetectionState);
                    break;
                case 6:
                    try {
                        // 读取回包中的时间字段，长度不足时视为设置失败
                        int year = command[16];
                        int month = command[17];
                        int day = command[18];
                        int hour = command[19];
                        int minute = command[20];
                        int second = command[21];
                        deviceDetectionState = new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_TIME_SET_SUCCESS);
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        LogUtils.d(TAG, ex.getMessage());
                        deviceDetectionState = new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_TIME_SET_FAI);
                    }
                    // The state is sent whether or not the time was accepted.
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), this.snDevice, deviceDetectionState);
                    // The serial number is requested in either case, and the reply is handled by
                    // case 7.
                    executeCmd(assemblyData(snDevice.getMachineCode(), "07", "0000"));
                    break;
                case 7:
                    // Bytes 4 to 15 hold the serial number as ASCII, and a blank value leaves the
                    // existing serial number in place. A command shorter than 16 bytes throws in
                    // arraycopy and is only logged by the outer catch.
                    byte[] buff = new byte[12];
                    System.arraycopy(command, 4, buff, 0, 12);
                    String sn = ByteUtil.bytes2ASC(buff);
                    sn = sn.trim();
                    if (TextUtils.isEmpty(sn)) {
                        this.snDevice.setSn(this.snDevice.getSn());
                    } else {
                        this.snDevice.setSn(sn);
                    }
                    deviceDetectionState = new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.DEVICEINFO_SN);
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), this.snDevice, deviceDetectionState);
                    break;
                case 3:
                    // 提交血糖点亮的进度
                    SnDeviceReceiver.sendDeviceDetectionStatus(bleCenterManager.getmContext(), this.snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_BLOOD_SPARKLING));
                    break;
                case 10:
                    // 提交血糖开始检测的进度
                    SnDeviceReceiver.sendDeviceDetectionStatus(bleCenterManager.getmContext(), this.snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_START_TEST));
                    break;
                case 4:
                    // For a realtime reading, the 14 data bytes start at index 4.
                    int location = 4;
                    BaseDetectionData baseDectionData = new BaseDetectionData();
                    baseDectionData.setCode(DataStatus.REALTIMESTATUS.getCode());
                    baseDectionData.setMsg(DataStatus.REALTIMESTATUS.getDesc());
                    formatData(command, location, orginalData, baseDectionData);
                    break;
                case 2:
                    // 检测结果超出范围或检测失败
                    BaseDetectionData resultBaseDectionData = new BaseDetectionData();
                    DeviceDetectionData resultDetectionData = new DeviceDetectionData();
                    resultDetectionData.setTestTime(TimerHelper.getNowSystemTimeToSecond());
                    // Byte 4 selects the result. 1 means an out-of-range reading, where byte 5 is
                    // 1 for high and 2 for low. 0 means a failure, whose code in byte 5 goes to
                    // setError. Any other value of byte 4 sends data with only its test time set
                    // and no code or message.
                    if (command[4] == 1) {
                        resultBaseDectionData.setCode(DataStatus.REALTIMESTATUS.getCode());
                        IndicatorResultsInfo resultInfo = new IndicatorResultsInfo();
                        if (command[5] == 1) {
                            resultInfo.setGLU(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_H), ""));
                            resultBaseDectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
                        } else if (command[5] == 2) {
                            resultBaseDectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
                            resultInfo.setGLU(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_L), ""));
                        }
                        resultDetectionData.setType(ProjectType.GUL.getName());
                        resultDetectionData.setResult(resultInfo);
                    } else if (command[4] == 0) {
                        resultBaseDectionData.setCode(DataStatus.ERRORSTAYUS.getCode());
                        resultBaseDectionData.setMsg(DataStatus.ERRORSTAYUS.getDesc());
                        setError(resultDetectionData, command[5]);
                    }
                    resultBaseDectionData.setData(JsonUtils.toJsonL(resultDetectionData));
                    SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice, orginalData, resultBaseDectionData);
                    break;
                case 5:
                    //最大次数

                    int datacount = command[4] & 0xff;
                    BaseDetectionData historyBaseDectionData = new BaseDetectionData();
                    historyBaseDectionData.setCode(DataStatus.HISTORYSTATUS.getCode());

                    if (datacount == 0) {
                        historyBaseDectionData.setMsg(MulticriteriaSDKManager.getString(R.string.not_data));
                        historyBaseDectionData.setData(null);
                        SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice, null, historyBaseDectionData);
                        break;
                    }
                    historyBaseDectionData.setMsg(DataStatus.HISTORYSTATUS.getDesc());
                    // A history record has two extra bytes, the total and the index, before its 14
                    // data bytes, so the data starts at index 6.
                    location = 6;
                    formatData(command, location, orginalData, historyBaseDectionData);
                    break;
                case 8:

                    // The result byte depends on the frame's first byte: if that byte is 7 the
                    // result is byte 6, if it is 6 the result is byte 5, and otherwise byte 0
                    // itself is used. Only 1 and 0 produce an event; any other value is ignored.
                    int cleardata = command[0] == 0x07 ? command[6] : (command[0] == 0x06 ? command[5] : command[0]);
                    if (cleardata == 1) {
                        SnDeviceReceiver.sendDeviceDetectionStatus(bleCenterManager.getmContext(), this.snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_CLEAN_HISTORY_DATA_SUCCESS));
                    } else if (cleardata == 0) {
                        SnDeviceReceiver.sendDeviceDetectionStatus(bleCenterManager.getmContext(), this.snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_CLEAN_HISTORY_DATA_FAIL));
                    }

                    break;
                case 11:

                    DeviceDetectionState shutdown = new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_SHUTDOWN);
                    //提交血糖关机了
                    SnDeviceReceiver.sendDeviceDetectionStatus(bleCenterManager.getmContext(), this.snDevice, shutdown);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parsing error, including an index past the end of a short command, is logged
            // with the device's name, prefix and MAC, and the command is dropped.
            LogUtils.e("（" + data + "==" + snDevice.getName() + "----" + snDevice.getBleNamePrefix() + "：" + snDevice.getMac() + "）" + e.getMessage());
        }
    }

    @Override
    protected void preDo() {
        // The device's reply to this time frame is what triggers the serial-number request in case
        // 6.
        setTime(System.currentTimeMillis()); // 同步时间
    }

    @Override
    public void getHistoryData(String begin) {
        // begin is not used; this only writes the fixed frame for code 2.
        executeCmd(2); // 获取历史数据
    }

    @Override
    public void clearHistoryData() {
        executeCmd(4); // 清除历史数据
    }

    @Override
    public void clearHistoryData(String machineCode) {
        // The machineCode argument is not used; this sends the same frame as the no-argument form.
        executeCmd(4); // 清除历史数据
    }

    @Override
    public void setTime(long time) {
        // The hex frame is built from the stored machine code, command "06" and TimerHelper's
        // encoding of the time, and it goes through the string path of executeCmd.
        String data = assemblyData(snDevice.getMachineCode(), "06", TimerHelper.getTimeCmd(time));
        try {
            executeCmd(data);
        } catch (Exception e) {
            // Errors are printed and swallowed, so a failed sync does not propagate to preDo's
            // caller.
            e.printStackTrace();
        }
    }


    /**
     * Builds one glucose reading from 14 bytes starting at location (4 for realtime, 6 for
     * history) and broadcasts it. b must hold at least location + 14 bytes, or arraycopy throws
     * and the caller's catch logs it.
     */
    private void formatData(byte[] b, int location, String orginalData, BaseDetectionData baseDectionData) {
        IndicatorResultsInfo indicatorResultsInfo = new IndicatorResultsInfo();
        DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
        deviceDetectionData.setType(ProjectType.GUL.getName());
        if (location == 6) {//是历史数据
            int datacount = (b[4] & 0xff);
            int number = (b[5] & 0xff);
            // The record index is zero-based, so an index byte of 0 is reported as record 1 of the
            // total.
            deviceDetectionData.setTotalNumber(datacount + "");
            deviceDetectionData.setCurrentNumber((number + 1) + "");
        }

        byte[] buff = new byte[14];
        System.arraycopy(b, location, buff, 0, 14);

        // 年
        int year = (buff[0] & 0xff) + 2000;
        // 月
        int month = (buff[1] & 0xff);
        // 日
        int day = (buff[2] & 0xff);
        // 时
        int hour = (buff[3] & 0xff);
        // 分
        int minute = (buff[4] & 0xff);
        // 秒
        int second = (buff[5] & 0xff);


        String glucosedata = "";
        String unit = "mmol/L";
        // 数据的数字部分
        float dataNum = SN_ReceiveLib.getFloatResult((buff[6] & 0xff), (buff[7] & 0xff));
        // 样本类型
        if (buff[8] == 1) {
            SampleType sampleType = new SampleType("0002");
            deviceDetectionData.setSampleType(sampleType.getDesc());
        } else {
            SampleType sampleType = new SampleType("0001");
            deviceDetectionData.setSampleType(sampleType.getDesc());
        }
        // When byte 13 is 1, the mg/dL branch applies: a value of 5.5 becomes 55.0, anything below
        // 20 is reported as low and anything above 600 as high. Otherwise mmol/L applies, with
        // limits of 1.1 and 33.3. An out-of-range result replaces the number with the low or high
        // text and sets the matching message.
        if (buff[13] == 1) {
            float mgvalue = dataNum * 10.0F;
            if (mgvalue < 20.0F) {
                glucosedata = MulticriteriaSDKManager.getString(R.string.blood_sugar_L);
                baseDectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
            } else if (mgvalue > 600.0F) {
                glucosedata = MulticriteriaSDKManager.getString(R.string.blood_sugar_H);
                baseDectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
            } else {
                glucosedata = String.valueOf(mgvalue);
            }
            unit = "mg/dL";
        } else {
            if (dataNum < 1.1F) {
                glucosedata = MulticriteriaSDKManager.getString(R.string.blood_sugar_L);
                baseDectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
            } else if (dataNum > 33.3F) {
                glucosedata = MulticriteriaSDKManager.getString(R.string.blood_sugar_H);
                baseDectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
            } else {
                glucosedata = String.valueOf(dataNum);
            }
        }


        indicatorResultsInfo.setGLU(setResut(glucosedata, unit));
        // 温度
        int tempHighData = (buff[9] & 0xff) << 8;
        int tempLowData = (buff[10] & 0xff);
        // 单片机上传的十进制值除以10
        double temp = tempHighData + tempLowData;

        // The test time comes from the record, not from the phone clock.
        deviceDetectionData.setTestTime(TimerHelper.getStartDate(year, month, day, hour, minute, second));
        // 暂存温度测量结果
        deviceDetectionData.setTemperature((float) (temp / 10) + "");
        deviceDetectionData.setResult(indicatorResultsInfo);
        baseDectionData.setData(JsonUtils.toJsonL(deviceDetectionData));
        // Realtime and history readings both leave through this one broadcast, told apart by the
        // code the caller set.
        SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice, orginalData, baseDectionData);
    }
}
