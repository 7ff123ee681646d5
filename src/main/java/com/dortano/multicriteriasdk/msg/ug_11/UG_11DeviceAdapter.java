/*
 * Drives a BLE meter that reports blood glucose and uric acid. It writes hex commands to
 * characteristic ffb2 under service ffb0 and listens for notifications on the same characteristic.
 * Notified bytes are fed one at a time into an SN_ReceiveLib built around this adapter.
 * processReceivedCommand takes a frame, checks its machine code against the selected device, and
 * dispatches on byte 3 to broadcast states or measurement data through SnDeviceReceiver. Outgoing
 * commands are built by assemblyData from the device's machine code, a command code and a hex
 * payload, then written by executeCmd; preDo starts by setting the device clock. History packets
 * are split into 11-byte records, and mNowIndex numbers them across packets until the last record
 * of the final packet.
 */
package com.dortano.multicriteriasdk.msg.ug_11;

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
import java.util.List;
import java.util.UUID;

public class UG_11DeviceAdapter extends DefaultDeviceAdapter {

    /**
     * Byte-level receiver created in the constructor with a reference to this adapter; parseData
     * hands it every notified byte.
     */
    SN_ReceiveLib sn_receiveLib;
    private static final String TAG = UG_11DeviceAdapter.class.getSimpleName();


    public UG_11DeviceAdapter(BleCenterManager bleCenterManager, SNDevice snDevice) {
        super(bleCenterManager);
        this.snDevice = snDevice;

        sn_receiveLib = new SN_ReceiveLib(this);
    }

    /**
     * Selected device: its machine code is the address put into every outgoing command and must
     * match every incoming frame, its name prefix is the only supported name, and it stores the
     * serial number read in case 7.
     */
    private SNDevice snDevice;
    /**
     * Running record number shared by readHistoricalData, which increments it before each record,
     * and parsingData, which reports it and resets it to 0 once it reaches the total.
     */
    private int mNowIndex;


    @Override
    public DeviceDetectionData parseData(UUID notifyUUID, byte[] data) {

        // Bytes are passed on in arrival order, so a frame split over several notifications is fed
        // to the receive lib as one continuous stream.
        for (int i = 0; i < data.length; i++) {
            sn_receiveLib.receiveParseByte(data[i]);
        }

        // Nothing is reported through the return value; the other methods of this class send their
        // results as SnDeviceReceiver broadcasts.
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
        // The same ffb2 UUID is the write target in executeCmd, so commands and replies share one
        // characteristic.
        return new UUID[]{UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public String[] supportedNames() {

        // String concatenation turns a null prefix into the text "null" rather than throwing.
        return new String[]{"" + snDevice.getBleNamePrefix()};
    }

    @Override
    public SNDevice getBleDeviceTypeEnum() {
        return snDevice;
    }


    @Override
    protected boolean isHandleLogByChild() {

        return true;
    }


    /**
     * 历史数据命令
     *
     * @param measureType
     */
    @Override
    public void getHistoryData(String measureType) {
        // Sample-type codes map to payloads 0000 to 0003 of command 05. For example, "0005" sends
        // payload 0002, and parsingData later reads that as project code 2, uric acid. Any other
        // code sends nothing. A null measureType throws NullPointerException here, unlike the
        // clear method below.
        if (measureType.equals("0001")) {
            executeCmd(assemblyData(snDevice.getMachineCode(), "05", "0000"));//空腹血糖历史数据
        } else if (measureType.equals("0002")) {
            executeCmd(assemblyData(snDevice.getMachineCode(), "05", "0001"));//餐后2小时血糖历史数据
        } else if (measureType.equals("0005")) {
            executeCmd(assemblyData(snDevice.getMachineCode(), "05", "0002"));//空腹尿酸历史数据
        } else if (measureType.equals("0006")) {
            executeCmd(assemblyData(snDevice.getMachineCode(), "05", "0003"));//餐后2小时尿酸历史数据
        }
    }

    /**
     * 删除所有历史数据命令
     */
    @Override
    public void clearHistoryData() {
        // Payload 00FF addresses every record type at once, whereas the per-type overload uses
        // payloads 0000 to 0003.
        executeCmd(assemblyData(snDevice.getMachineCode(), "08", "00FF"));//清除所有数据
    }

    @Override
    public void clearHistoryData(String measureType) {
        // Same code-to-payload mapping as getHistoryData, with command 08. The constant-first
        // equals makes a null measureType send nothing instead of throwing.
        if ("0001".equals(measureType)) {
            executeCmd(assemblyData(snDevice.getMachineCode(), "08", "0000"));//空腹血糖历史数据
        } else if ("0002".equals(measureType)) {
            executeCmd(assemblyData(snDevice.getMachineCode(), "08", "0001"));
        } else if ("0005".equals(measureType)) {
            executeCmd(assemblyData(snDevice.getMachineCode(), "08", "0002"));
        } else if ("0006".equals(measureType)) {
            executeCmd(assemblyData(snDevice.getMachineCode(), "08", "0003"));
        }
    }

    @Override
    public void executeCmd(Object command) {

        // The test ignores case, so "0c" also matches. That shorthand expands into a full command
        // 0C carrying the current time followed by 0001. Any other command must already be a
        // complete hex frame, such as an assemblyData result, because it is converted to bytes
        // unchanged. A null command throws on toString.
        if (command.toString().toUpperCase().equals("0C")) {
            String cmd = assemblyData(snDevice.getMachineCode(), "0C", TimerHelper.getTimeCmd(System.currentTimeMillis()) + "0001");
            writeCharacteristic(UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"), ByteUtil.hexString2Bytes(cmd));
        } else {
            writeCharacteristic(UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"), ByteUtil.hexString2Bytes(command.toString()));
        }


    }

    @Override
    public void processReceivedCommand(byte[] snAnalyData, byte[] parseData) {

        // The machine code is hex characters 2 to 6, i.e. frame bytes 1 and 2. A frame starting AA
        // 12 34 gives "1234". A mismatch reports DEVICE_TEPY_ERROR, and the switch below does not
        // run.
        String machineCode = ByteUtil.bytes2HexString(snAnalyData).substring(2, 6);
        // An empty stored machine code is rejected as well, so a device with no machine code set
        // never gets past this check.
        if (TextUtils.isEmpty(snDevice.getMachineCode()) || !snDevice.getMachineCode().equals(machineCode)) {

            LogUtils.d("（" + ByteUtil.bytes2HexString(snAnalyData) + "==" + snDevice.getName() + "----" + snDevice.getBleNamePrefix() + "：" + snDevice.getMac() + "）设备类型选择错误，请重新选择");
            SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.DEVICE_TEPY_ERROR));
            return;
        }

        DeviceDetectionData deviceDetectionData;
        BaseDetectionData baseDetectionData;

        // Byte 3 is the command code. Codes 05, 06, 07 and 08 match the codes this class sends, so
        // each of those branches handles the reply to its own command.
        switch (snAnalyData[3]) {

            // Decimal 10 is code 0x0A.
            case 10:
                SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_START_TEST));

                break;


            case 0x06:
                try {
                    // Byte 11 carries the time-set outcome. Values other than 0 and 1 broadcast no
                    // state, yet the serial request below is still sent.
                    if (snAnalyData[11] == 0x01) {
                        SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_TIME_SET_SUCCESS));
                    } else if (snAnalyData[11] == 0x00) {
                        SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_TIME_SET_FAI));
                    }

                } catch (ArrayIndexOutOfBoundsException e) {
                    // A frame too short to reach byte 11 is reported as a failed time set instead
                    // of ending the handler.
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_TIME_SET_FAI));
                    LogUtils.d(TAG,e.getMessage());


                }
                // Command 07 is sent after every time-set reply, and its code matches the case 7
                // branch, which stores the serial number. That gives the startup chain preDo,
                // setTime (06), reply 06, request 07, reply 07.
                executeCmd(assemblyData(snDevice.getMachineCode(), "07", "0000"));
                break;

            case 0x02://测量出错
                baseDetectionData = new BaseDetectionData();
                deviceDetectionData = new DeviceDetectionData();
                // The stamp comes from the phone clock, because this branch reads no time from the
                // frame.
                deviceDetectionData.setTestTime(TimerHelper.getNowSystemTimeToSecond());


                // Byte 4 selects the error kind. With 1, byte 5 gives 1 for a high reading or 2
                // for a low one; any other byte 5 still sends the data, just without an error
                // message. With 0, byte 5 goes to setError. Any other byte 4 value sends nothing.
                if (snAnalyData[4] == 0x01) {
                    baseDetectionData.setCode(DataStatus.ERRORSTAYUS.getCode());
                    baseDetectionData.setMsg(DataStatus.ERRORSTAYUS.getDesc());

                    if (snAnalyData[5] == 0x01) {
                        deviceDetectionData.setErrorMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
                        deviceDetectionData.setErrorCode(MulticriteriaSDKManager.getString(R.string.blood_sugar_H));
                    } else if (snAnalyData[5] == 0x02) {
                        deviceDetectionData.setErrorMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
                        deviceDetectionData.setErrorCode(MulticriteriaSDKManager.getString(R.string.blood_sugar_L));
                    }

                    baseDetectionData.setData(JsonUtils.toJsonL(deviceDetectionData));
                    SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice,
                            ByteUtil.bytes2HexString(parseData), baseDetectionData);
                    break;

                } else if (snAnalyData[4] == 0x00) {
                    baseDetectionData.setCode(DataStatus.ERRORSTAYUS.getCode());
                    baseDetectionData.setMsg(DataStatus.ERRORSTAYUS.getDesc());

                    setError(deviceDetectionData, snAnalyData[5]);


                    baseDetectionData.setData(JsonUtils.toJsonL(deviceDetectionData));
                    SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice,
                            ByteUtil.bytes2HexString(parseData), baseDetectionData);

                    break;

                }
                break;


            case 0x03://血滴起泡
                SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_BLOOD_SPARKLING));
                break;
            case 0x04://实时返回
                baseDetectionData = new BaseDetectionData();
                deviceDetectionData = new DeviceDetectionData();
                IndicatorResultsInfo indicatorResultsInfo = new IndicatorResultsInfo();

                baseDetectionData.setCode(DataStatus.REALTIMESTATUS.getCode());
                baseDetectionData.setMsg(DataStatus.REALTIMESTATUS.getDesc());

                // Bytes 4 to 9 hold year, month, day, hour, minute and second; the year byte
                // counts from 2000.
                String testTime = TimerHelper.getStartDate(((snAnalyData[4] & 0xFF) + 2000),
                        (snAnalyData[5] & 0xFF),
                        (snAnalyData[6] & 0xFF),
                        (snAnalyData[7] & 0xFF),
                        (snAnalyData[8] & 0xFF),
                        (snAnalyData[9] & 0xFF));
                // Bytes 11 and 12 form a big-endian project code: 00 00 gives 0 (glucose) and 00
                // 01 gives 1 (uric acid). Any other code leaves type, sample type and result
                // empty, but the frame is still sent.
                int projectCode = (snAnalyData[11] << 8) + snAnalyData[12];
                // Bytes 13 and 14, each read unsigned, are combined into one reading by
                // SN_ReceiveLib.getFloatResult.
                int result1 = snAnalyData[13] & 0xff;
                int result = snAnalyData[14] & 0xff;
                // Byte 16 selects the unit. An item code not matched below leaves the indicator
                // result empty.
                byte itemCode = snAnalyData[16];
                String bits = ByteUtil.byteToBit(snAnalyData[15]);
                // Characters 4 to 7 of the bit string of byte 15 are parsed as binary to give the
                // sample flag; for example, "00000001" gives "0001", which is 1. Only flags 0 and
                // 1 set a sample type.
                String sampleTypeBits = bits.substring(4, 8);
                int sampleTypeFlag = Integer.parseInt(sampleTypeBits, 2);


                float floatResult = SN_ReceiveLib.getFloatResult(result1, result);

                deviceDetectionData.setTestTime(testTime);
                if (projectCode == 0) {
                    deviceDetectionData.setType(ProjectType.GUL.getName());
                    if (sampleTypeFlag == 0) {
                        deviceDetectionData.setSampleType(new SampleType("0001").getDesc());
                    } else if (sampleTypeFlag == 1) {
                        deviceDetectionData.setSampleType(new SampleType("0002").getDesc());
                    }

                    if (itemCode == 0x00) {
                        // The unit literal is compared with Unit descriptions inside
                        // calculateBloodSugar. A literal that matches neither description yields
                        // an empty value.
                        calculateBloodSugar(indicatorResultsInfo, "mmol/L", floatResult, baseDetectionData);


                    } else if (itemCode == 0x01) {
                        calculateBloodSugar(indicatorResultsInfo, "mg/dL", floatResult, baseDetectionData);

                    }
                } else if (projectCode == 1) {

                    deviceDetectionData.setType(ProjectType.URICACID.getName());

                    if (sampleTypeFlag == 0) {
                        deviceDetectionData.setSampleType(new SampleType("0005").getDesc());
                    } else if (sampleTypeFlag == 1) {
                        deviceDetectionData.setSampleType(new SampleType("0006").getDesc());
                    }

                    if (itemCode == 0x02) {
                        // Uric acid readings are scaled by 10 before the range check, matching the
                        // history path in parsingData.
                        calculateUric(indicatorResultsInfo, "μmol/L", floatResult * 10, baseDetectionData);
                    } else if (itemCode == 0x01) {
                        calculateUric(indicatorResultsInfo, "mg/dL", floatResult * 10, baseDetectionData);

                    }
                }


                deviceDetectionData.setResult(indicatorResultsInfo);
                baseDetectionData.setData(JsonUtils.toJsonL(deviceDetectionData));

                // This broadcast uses the application context, while the other branches use the
                // BLE manager's context.
                SnDeviceReceiver.sendDeviceData(MulticriteriaSDKManager.getApplication(), snDevice,
                        ByteUtil.bytes2HexString(parseData), baseDetectionData);

                break;

            case 0x05: //历史数据
                int controlWord = snAnalyData[6] & 0xff;//当前包序号
                int controlWord1 = snAnalyData[7] & 0xff;//总包数

                // Packet number and packet count both 0 means the device holds no records of that
                // type, so a HISTORYSTATUS message with null data and no raw frame is sent.
                if (controlWord == 0x00 && controlWord1 == 0x00) {
                    baseDetectionData = new BaseDetectionData();
                    baseDetectionData.setCode(DataStatus.HISTORYSTATUS.getCode());
                    baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.not_data));
                    baseDetectionData.setData(null);
                    SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice,
                            null, baseDetectionData);
                } else {
                    readHistoricalData(snAnalyData, parseData);
                }

                break;

            case 7:


                // Twelve bytes from offset 4 are read as ASCII and trimmed to form the serial
                // number. A frame shorter than 16 bytes throws from arraycopy.
                byte[] bytes = new byte[12];
                System.arraycopy(snAnalyData, 4, bytes, 0, 12);
                snDevice.setSn(ByteUtil.bytes2ASC(bytes).trim());
                SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.DEVICEINFO_SN));

                break;
            case 8:
                // Byte 7 carries the clear outcome. Values other than 0 and 1 broadcast nothing.
                byte b = snAnalyData[7];
                if (b == 0x01) {
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_CLEAN_HISTORY_DATA_SUCCESS));
                } else if (b == 0x00) {
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_CLEAN_HISTORY_DATA_FAIL));
                }

                break;

            case 11://关机命令
                SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_SHUTDOWN));
                break;

            default:

                // Command codes not listed above are ignored without any broadcast.
                break;
        }

    }

    /**
     * 读取历史数据
     */
    private void readHistoricalData(byte[] snAnalyData, byte[] parseData) {


        int index = 0;

        // Byte 5 is read signed. Codes 0 to 3 match payloads 0000 to 0003 of getHistoryData.
        int projectCode = snAnalyData[5];//项目代码
        int controlWord = (snAnalyData[6] & 0xff);//当前包序号
        int controlWord1 = (snAnalyData[7] & 0xff);//总包数
        int size = (snAnalyData[8] & 0xff);//包数据的条数

        // The total is known only on the final packet, assuming five records in each earlier
        // packet. For example, 3 packets with 2 records in the last give 5 × 2 + 2 = 12. Earlier
        // packets pass a total of 0.
        if (controlWord == controlWord1) {
            index = 5 * (controlWord - 1) + size;//历史数据的总条数
        }

        List<byte[]> lists = new ArrayList<>();

        int offset = 9;//偏移量
        // Record k starts at 9 + 11k, so a packet of 5 records needs at least 64 bytes. A shorter
        // frame throws from arraycopy.
        for (int k = 0; k < size; k++) {//从历史条数中循环分割数据，
            byte[] bytes = new byte[11];
            System.arraycopy(snAnalyData, offset, bytes, 0, 11);//截取每组的数据
            lists.add(bytes);//存放数据

            offset += 11;//需要偏移的数，下次截取需要加上这一次偏移的数

        }

        //解析arrayList数据中的数据
        for (byte[] bytes : lists) {
            // The counter is incremented before parsing, so the first record is numbered 1.
            // Continuing the example, packets 1 and 2 number records 1 to 10 with total 0, and the
            // final packet numbers 11 and 12 with total 12.
            mNowIndex++;
            parsingData(bytes, projectCode, index, parseData);//解析历史数据
        }

    }


    /**
     * 历史数据解析
     */
    private void parsingData(byte[] bytes, int projectCode, int totalNumber, byte[] parseData) {
        BaseDetectionData baseDetectionData = new BaseDetectionData();
        baseDetectionData.setCode(DataStatus.HISTORYSTATUS.getCode());
        baseDetectionData.setMsg(DataStatus.HISTORYSTATUS.getDesc());
        DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
        IndicatorResultsInfo indicatorResultsInfo = new IndicatorResultsInfo();

        // On non-final packets totalNumber is 0, and the counter is at least 1 here, so the reset
        // below can fire only on the final packet.
        deviceDetectionData.setTotalNumber(String.valueOf(totalNumber));
        deviceDetectionData.setCurrentNumber(String.valueOf(mNowIndex));
        if (mNowIndex == totalNumber) {
            mNowIndex = 0;
        }

        // Record layout: bytes 0 to 5 are the time (year from 2000), bytes 6 and 7 are the value,
        // and byte 10 is the unit flag.
        int year = (bytes[0] & 0xFF) + 2000;
        int month = (bytes[1] & 0xff);
        int day = bytes[2] & 0xff;
        int hour = bytes[3] & 0xff;
        int minute = bytes[4] & 0xff;
        int second = bytes[5] & 0xff;
        byte[] valueBytes = new byte[2];
        System.arraycopy(bytes, 6, valueBytes, 0, 2);
        float floatResult = 0;
        int high = valueBytes[0] & 0xff;
        int low = valueBytes[1] & 0xff;
        String result;
        // FF FF marks a reading above range and 00 00 a reading below it. Both become the
        // localized high or low text, not a number, and floatResult stays 0.
        if (high == 0xFF && low == 0xFF) {

            result = MulticriteriaSDKManager.getString(R.string.blood_sugar_H);
            baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
        } else if (valueBytes[0] == 0 && valueBytes[1] == 0) {

            result = MulticriteriaSDKManager.getString(R.string.blood_sugar_L);
            baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
        } else {
            high = high & 0xFF;
            low = low & 0xFF;
            floatResult = SN_ReceiveLib.getFloatResult(high, low);

            result = String.valueOf(floatResult);
        }


        deviceDetectionData.setTestTime(TimerHelper.getStartDate(year, month, day, hour, minute, second));
        // Project codes 0 and 1 are both glucose and differ only in sample type (0001 or 0002).
        // Codes 2 and 3 are uric acid with 0005 or 0006. Any other code leaves the result empty
        // but still sends the record.
        if (projectCode == 0) {

            deviceDetectionData.setType(ProjectType.GUL.getName());
            deviceDetectionData.setSampleType(new SampleType("0001").getDesc());
            String desc;

            // A unit flag of 1 selects Unit 55; any other value selects Unit 00 for glucose, or
            // Unit 11 for uric acid below.
            if (bytes[10] == 1) {
                desc = new Unit("55").getDesc();//mg/dl
            } else {
                desc = new Unit("00").getDesc();//mmol/l
            }

            // High and low markers skip the range calculation and are stored as they are with the
            // chosen unit.
            if (result.equals(MulticriteriaSDKManager.getString(R.string.blood_sugar_L)) || result.equals(MulticriteriaSDKManager.getString(R.string.blood_sugar_H))) {

                indicatorResultsInfo.setGLU(setResut(result, desc));
            } else {
                calculateBloodSugar(indicatorResultsInfo, desc, floatResult, baseDetectionData);
            }

        } else if (projectCode == 1) {
            deviceDetectionData.setType(ProjectType.GUL.getName());

            deviceDetectionData.setSampleType(new SampleType("0002").getDesc());
            String desc;

            if (bytes[10] == 1) {
                desc = new Unit("55").getDesc();//mg/dl
            } else {
                desc = new Unit("00").getDesc();//mmol/l
            }


            if (result.equals(MulticriteriaSDKManager.getString(R.string.blood_sugar_L)) || result.equals(MulticriteriaSDKManager.getString(R.string.blood_sugar_H))) {

                indicatorResultsInfo.setGLU(setResut(result, desc));
            } else {
                calculateBloodSugar(indicatorResultsInfo, desc, floatResult, baseDetectionData);
            }

        } else if (projectCode == 2) {
            deviceDetectionData.setType(ProjectType.URICACID.getName());
            deviceDetectionData.setSampleType(new SampleType("0005").getDesc());

            String desc;

            if (bytes[10] == 1) {
                desc = new Unit("55").getDesc();//mg/dl
            } else {
                desc = new Unit("11").getDesc();//μmol/l
            }

            if (result.equals(MulticriteriaSDKManager.getString(R.string.blood_sugar_L)) || result.equals(MulticriteriaSDKManager.getString(R.string.blood_sugar_H))) {

                indicatorResultsInfo.setUA(setResut(result, desc));
            } else {
                // Scaled by 10 as in the real-time branch. For example, a reading of 45.0 becomes
                // 450.0 before the range check.
                calculateUric(indicatorResultsInfo, desc, floatResult * 10, baseDetectionData);

            }

        } else if (projectCode == 3) {

            deviceDetectionData.setType(ProjectType.URICACID.getName());
            deviceDetectionData.setSampleType(new SampleType("0006").getDesc());

            String desc;
            if (bytes[10] == 1) {
                desc = new Unit("55").getDesc();//mg/dl
            } else {
                desc = new Unit("11").getDesc();//μmol/l
            }

            if (result.equals(MulticriteriaSDKManager.getString(R.string.blood_sugar_L)) || result.equals(MulticriteriaSDKManager.getString(R.string.blood_sugar_H))) {
                indicatorResultsInfo.setUA(setResut(result, desc));
            } else {
                calculateUric(indicatorResultsInfo, desc, floatResult * 10, baseDetectionData);

            }
        }


        deviceDetectionData.setResult(indicatorResultsInfo);

        baseDetectionData.setData(JsonUtils.toJsonL(deviceDetectionData));


        // One broadcast is sent per record, so a packet of five records produces five messages
        // that share the same raw frame.
        SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice, ByteUtil.bytes2HexString
                (parseData), baseDetectionData);

    }


    /**
     * Shared by the real-time and history paths. The message is changed only when the value is out
     * of range; otherwise the caller's REALTIMESTATUS or HISTORYSTATUS message stays.
     */
    private void calculateUric(IndicatorResultsInfo indicatorResultsInfo, String unit, float result1, BaseDetectionData baseDetectionData) {
        String zhi;
        // With Unit 11, values below 181 are low and values above 1188 are high. For example,
        // 450.0 is kept as "450.0".
        if (unit.equals(new Unit("11").getDesc())) {
            if (result1 < 181) {
                zhi = MulticriteriaSDKManager.getString(R.string.blood_sugar_L);
                baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
            } else if (result1 > 1188) {
                zhi = MulticriteriaSDKManager.getString(R.string.blood_sugar_H);
                baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));

            } else {
                zhi = String.valueOf(result1);
            }
        } else if (unit.equals(new Unit("55").getDesc())) {
            // With Unit 55, the already scaled value must lie between 3 and 20 to be kept as a
            // number.
            if (result1 < 3) {
                zhi = MulticriteriaSDKManager.getString(R.string.blood_sugar_L);
                baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
            } else if (result1 > 20) {
                zhi = MulticriteriaSDKManager.getString(R.string.blood_sugar_H);
                baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));

            } else {
                zhi = String.valueOf(result1);
            }

        } else {
            // A unit matching neither description stores an empty value with that unit.
            zhi = "";
        }

        indicatorResultsInfo.setUA(setResut(zhi, unit));
    }

    /**
     * Same message rule as calculateUric: the caller's message is replaced only for low or high
     * results.
     */
    private void calculateBloodSugar(IndicatorResultsInfo indicatorResultsInfo, String unit, float result1, BaseDetectionData baseDetectionData) {
        String zhi;

        if (unit.equals(new Unit("00").getDesc())) {
            // With Unit 00, the range is 1.1 to 33.3; for example, 5.6 is kept as "5.6".
            if (result1 < 1.1) {
                zhi = MulticriteriaSDKManager.getString(R.string.blood_sugar_L);
                baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
            } else if (result1 > 33.3) {
                zhi = MulticriteriaSDKManager.getString(R.string.blood_sugar_H);
                baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));

            } else {
                zhi = String.valueOf(result1);
            }

        } else if (unit.equals(new Unit("55").getDesc())) {

            // The Unit 55 path multiplies by 10 before checking 20 to 600. For example, 12.5
            // becomes 125.0 and is kept as "125.0".
            result1 = result1 * 10;
            if (result1 < 20) {
                zhi = MulticriteriaSDKManager.getString(R.string.blood_sugar_L);
                baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));

            } else if (result1 > 600) {
                zhi = MulticriteriaSDKManager.getString(R.string.blood_sugar_H);
                baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
            } else {
                zhi = String.valueOf(result1);
            }

        } else {
            // A unit matching neither description stores an empty glucose value.
            zhi = "";
        }

        indicatorResultsInfo.setGLU(setResut(zhi, unit));
    }

    @Override
    protected void preDo() {
        // Setting the clock starts the chain that ends with the serial number request in case
        // 0x06.
        setTime(System.currentTimeMillis());
    }

    @Override
    public void processData(UUID indicatedUUID, byte[] data) {


    }

    @Override
    public void setTime(long time) {//设置设备时间

        // Command 06 carries the time encoded by TimerHelper.getTimeCmd. Its reply is handled in
        // case 0x06 of processReceivedCommand.
        executeCmd(assemblyData(snDevice.getMachineCode(), "06", TimerHelper.getTimeCmd(time)));
    }

    @Override
    public String[] supportedNameRegExps() {
        // An empty array, so matching relies on supportedNames alone.
        return new String[0];
    }


}
