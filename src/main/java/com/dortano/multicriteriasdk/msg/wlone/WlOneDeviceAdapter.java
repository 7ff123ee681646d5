/*
 * Drives a Bluetooth LE blood-glucose meter through the ffe0 service. Notified bytes are fed one
 * at a time into an SN_ReceiveLib built around this adapter, and processReceivedCommand dispatches
 * each received frame by its command byte to status broadcasts or measurement data sent through
 * SnDeviceReceiver. Outgoing commands are built by assemblyData from the device's machine code, a
 * command code and a payload, and executeCmd writes them to the ffe2 characteristic. History
 * arrives in pages that readHistoricalData splits into records, and parsingData decodes both live
 * and stored readings; mNowIndex numbers stored records across pages. preDo pushes the phone's
 * current time to the meter.
 */
package com.dortano.multicriteriasdk.msg.wlone;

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

public class WlOneDeviceAdapter extends DefaultDeviceAdapter {
    private final static String TAG = WlOneDeviceAdapter.class.getSimpleName();
    /**
     * Every outgoing command from executeCmd is written to this characteristic.
     */
    private static final UUID WL_ONE_WRITE_UUID = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    /**
     * Running count of history records decoded so far, carried across history pages. parsingData
     * resets it to 0 once it reaches the reported total.
     */
    private int mNowIndex;
    /**
     * Decides how a command 7 frame is read: when true it carries the serial number, otherwise it
     * is a time-set acknowledgement. It is cleared after the serial number is read.
     */
    private boolean isSendSN = false;
    /**
     * Supplies the machine code that incoming frames are checked against and that outgoing
     * commands carry, plus the name prefix used for scanning.
     */
    private SNDevice snDevice;
    SN_ReceiveLib sn_receiveLib;

    public WlOneDeviceAdapter(BleCenterManager manager, SNDevice snDevice) {
        super(manager);
        this.snDevice = snDevice;
        // The receive library is given this adapter at construction, so the adapter exists before
        // any bytes are parsed.
        sn_receiveLib = new SN_ReceiveLib(this);
    }

    @Override
    public DeviceDetectionData parseData(UUID uuid, byte[] data) {
        // Each notified byte goes to the receive library individually, so a frame may span several
        // notifications. Results are delivered by broadcast, which is why null is returned.
        for (int i = 0; i < data.length; i++) {
            sn_receiveLib.receiveParseByte(data[i]);
        }
        return null;
    }

    @Override
    public UUID[] indicatorUUIDs() {
        return null;
    }


    @Override
    public void processData(UUID uuid, byte[] data) {

    }

    @Override
    public String[] supportedNameRegExps() {
        return new String[0];
    }

    @Override
    public UUID[] serverUUIDs() {
        return new UUID[]{UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] notificationUUIDs() {
        return new UUID[]{UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public String[] supportedNames() {
        // Scanning matches only this device's configured BLE name prefix.
        return new String[]{snDevice.getBleNamePrefix() + ""};
    }

    @Override
    public SNDevice getBleDeviceTypeEnum() {
        return snDevice;
    }

    @Override
    public void executeCmd(Object object) {
        // A Number selects a fixed frame, and only the value 1 writes anything; other numbers are
        // logged but not sent. Any other object is taken as a hex string, as assemblyData
        // produces.
        if (object instanceof Number) {
            if (Integer.parseInt(object.toString()) == 1) {
                writeCharacteristic(WL_ONE_WRITE_UUID, ByteUtil.hexString2Bytes("534e0800040153494e4f46"));
            }
        } else {
            writeCharacteristic(WL_ONE_WRITE_UUID, ByteUtil.hexString2Bytes(object.toString()));
        }
        LogUtils.d(TAG, "发送指令 " + object);
    }

    @Override
    public void processReceivedCommand(byte[] dataName, byte[] bytes) {
        String hexString = ByteUtil.bytes2HexString(dataName);
        // Hex characters 2 to 6 are frame bytes 1 and 2, the machine code. A mismatch reports
        // DEVICE_TEPY_ERROR, and the frame is not dispatched.
        String deviceCode = hexString.substring(2, 6);
        if (TextUtils.isEmpty(snDevice.getMachineCode())
                || !snDevice.getMachineCode().equals(deviceCode)) {
            LogUtils.d("（" + hexString + "==" + snDevice.getName() + "----" + snDevice.getBleNamePrefix() + "：" + snDevice.getMac() + "）设备类型选择错误，请重新选择");
            SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.DEVICE_TEPY_ERROR));
            return;
        }
        // Byte 3 is the command code. Codes without a case, and sub-values that no branch matches,
        // produce no broadcast.
        switch (dataName[3]) {
            case 1:
                SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_CONNECTION_SUCCESS));
                break;
            case 10:
                // Bytes 4 and 5 form a big-endian unsigned correction code, e.g. 0x01, 0x2C gives
                // 1 × 256 + 44 = 300.
                int correctionCode = ((dataName[4] & 0xff) << 8) + (dataName[5] & 0xff);
                DeviceDetectionState state = new DeviceDetectionState();
                state.getExtraData().putInt(DeviceDetectionState.DEVICE_CORRECTION_CODE_KEY, correctionCode);
                state.setStatus(DeviceDetectionState.DetectionStateEnum.STATE_START_TEST);
                SnDeviceReceiver.sendDeviceDetectionStatus(MulticriteriaSDKManager.getApplication(), snDevice, state);
                break;
            case 2:
                BaseDetectionData baseDetectionData = new BaseDetectionData();
                DeviceDetectionData detectionData = new DeviceDetectionData();
                detectionData.setTestTime(TimerHelper.getNowSystemTimeToSecond());
                // Byte 4 equal to 1 marks an out-of-range reading. Byte 5 then chooses the high
                // (1) or low (2) message, and the result carries no unit.
                if (dataName[4] == 0x01) {
                    baseDetectionData.setCode(DataStatus.REALTIMESTATUS.getCode());
                    IndicatorResultsInfo resultsInfo = new IndicatorResultsInfo();
                    if (dataName[5] == 0x01) {
                        baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
                        resultsInfo.setGLU(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_H), ""));
                    } else if (dataName[5] == 0x02) {
                        baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
                        resultsInfo.setGLU(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_L), ""));
                    }
                    detectionData.setType(ProjectType.GUL.getName());
                    detectionData.setResult(resultsInfo);
                } else if (dataName[4] == 0x00) {
                    // Byte 4 equal to 0 marks a meter error, and byte 5 holds the error code
                    // passed to setError.
                    baseDetectionData.setCode(DataStatus.ERRORSTAYUS.getCode());
                    baseDetectionData.setMsg(DataStatus.ERRORSTAYUS.getDesc());
                    setError(detectionData, dataName[5]);
                }
                baseDetectionData.setData(JsonUtils.toJsonL(detectionData));
                SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice, ByteUtil.bytes2HexString(bytes), baseDetectionData);
                break;
            case 3:
                // Same big-endian correction code as command 10, but reported as the
                // blood-sparkling state.
                int correctionCode2 = ((dataName[4] & 0xff) << 8) + (dataName[5] & 0xff);
                DeviceDetectionState state2 = new DeviceDetectionState();
                state2.getExtraData().putInt(DeviceDetectionState.DEVICE_CORRECTION_CODE_KEY, correctionCode2);
                state2.setStatus(DeviceDetectionState.DetectionStateEnum.STATE_BLOOD_SPARKLING);
                SnDeviceReceiver.sendDeviceDetectionStatus(MulticriteriaSDKManager.getApplication(), snDevice, state2);
                break;
            case 4:
                // A live reading is seven bytes from offset 4: year offset, month, day, hour,
                // minute and two result bytes. Passing total 0 keeps mNowIndex at 0 in
                // parsingData.
                byte[] bytes1 = new byte[7];
                System.arraycopy(dataName, 4, bytes1, 0, bytes1.length);
                parsingData(bytes1, false, 0, bytes);
                break;
            case 5:
                // A zero page pair in bytes 4 and 5 means the meter holds no records. A history
                // message with no data is sent and paging stops.
                int lowBit = dataName[5] & 0xff;
                int highBit = dataName[4] & 0xff;
                if (lowBit == 0 && highBit == 0) {
                    BaseDetectionData data = new BaseDetectionData();
                    data.setCode(DataStatus.HISTORYSTATUS.getCode());
                    data.setMsg(MulticriteriaSDKManager.getString(R.string.not_data));
                    data.setData(null);
                    SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice, null, data);
                    return;
                }
                readHistoricalData(dataName);
                break;
            case 6:
                SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_TIME_SET_SUCCESS));
                break;
            case 7:
                if (isSendSN) {
                    isSendSN = false;
                    byte[] sn = new byte[12];
                    // The serial number is the 12 ASCII bytes starting at offset 4, with padding
                    // trimmed.
                    System.arraycopy(dataName, 4, sn, 0, sn.length);
                    String deviceSN = ByteUtil.bytes2ASC(sn).trim();
                    snDevice.setSn(deviceSN);
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.DEVICEINFO_SN));
                } else {
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_TIME_SET_SUCCESS));
                }
                break;
            case 8:
                // Byte 5 is the clear-history outcome: 1 is success, 0 is failure, and any other
                // value sends nothing.
                byte clearSuccess = dataName[5];
                if (clearSuccess == 0x01) {
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_CLEAN_HISTORY_DATA_SUCCESS));
                    break;
                } else if (clearSuccess == 0x00) {
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_CLEAN_HISTORY_DATA_FAIL));
                    break;
                }

        }
    }


    private void readHistoricalData(byte[] dataName) {
        // Page layout: byte 4 is this page's number, byte 5 the last page number, byte 6 the
        // record count, and records start at byte 7.
        int nowPageIndex = dataName[4] & 0xff;
        int pageIndex = dataName[5] & 0xff;
        int num = dataName[6] & 0xff;
        // Total record count is only known on the last page (five records per page)
        int total;
        if (nowPageIndex != pageIndex) {
            total = 0;
        } else {
            // Example: page 3 of 3 holding 2 records gives 2 + (3 − 1) × 5 = 12.
            total = num + (nowPageIndex - 1) * 5;
        }
        List<byte[]> bytes = new ArrayList<byte[]>();
        byte[] bytes1;
        // Records are 8 bytes each, so record i begins at 7 + 8i. Only the first 7 bytes are
        // decoded by parsingData.
        int pageNum = 7;
        for (int i = 0; i < num; i++) {
            bytes1 = new byte[8];
            System.arraycopy(dataName, pageNum, bytes1, 0, bytes1.length);
            pageNum = pageNum + bytes1.length;
            bytes.add(bytes1);
        }
        for (byte[] datum : bytes) {
            // The counter is raised before decoding, so the first record is numbered 1. On the
            // last page the final record reaches the total, e.g. 12 of 12.
            mNowIndex += 1;
            parsingData(datum, true, total, null);
        }
    }

    private void parsingData(byte[] dataName, boolean isHistory, int num, byte[] sourceData) {
        BaseDetectionData baseDetectionData = new BaseDetectionData();

        DeviceDetectionData detectionData = new DeviceDetectionData();
        IndicatorResultsInfo resultsInfo = new IndicatorResultsInfo();
        detectionData.setSampleType(new SampleType("0001").getDesc());
        if (isHistory) {
            baseDetectionData.setCode(DataStatus.HISTORYSTATUS.getCode());
            baseDetectionData.setMsg(DataStatus.HISTORYSTATUS.getDesc());
            // The current number is recorded before the reset below, so the last record still
            // reports its own index.
            detectionData.setCurrentNumber(String.valueOf(mNowIndex));
            detectionData.setTotalNumber(String.valueOf(num));
        } else {
            baseDetectionData.setCode(DataStatus.REALTIMESTATUS.getCode());
            baseDetectionData.setMsg(DataStatus.REALTIMESTATUS.getDesc());
        }
        // On non-final pages the total is 0 while the counter is at least 1, so it keeps counting.
        // Matching the total ends a history pass and restarts numbering for the next request.
        if (mNowIndex == num) {
            mNowIndex = 0;
        }


        // The meter sends the year as an offset from 2000, mirroring setTime.
        int year = 2000 + (dataName[0] & 0xff);
        int month = dataName[1] & 0xff;
        int day = dataName[2] & 0xff;
        int hour = dataName[3] & 0xff;
        int minute = dataName[4] & 0xff;
        float result = SN_ReceiveLib.getFloatResult(dataName[5] & 0xff, dataName[6] & 0xff);
        detectionData.setTestTime(TimerHelper.getStartDate(year, month, day, hour, minute, 0));
        // Readings below 1.1 or above 33.3 mmol/L are reported as low or high strings instead of a
        // number, and the message is replaced with the matching text.
        if (result < 1.1) {
            resultsInfo.setGLU(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_L), "mmol/L"));
            baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_L));
        } else if (result > 33.3) {
            resultsInfo.setGLU(setResut(MulticriteriaSDKManager.getString(R.string.blood_sugar_H), "mmol/L"));
            baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.blood_test_H));
        } else {
            resultsInfo.setGLU(setResut(String.valueOf(result), "mmol/L"));
        }
        detectionData.setType(ProjectType.GUL.getName());
        detectionData.setResult(resultsInfo);
        baseDetectionData.setData(JsonUtils.toJsonL(detectionData));
        // History records pass null as the source bytes; live readings pass the raw frame.
        SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice, ByteUtil.bytes2HexString(sourceData), baseDetectionData);
    }

    @Override
    protected void preDo() {
        // Sends the current wall-clock time to the meter before other work.
        setTime(System.currentTimeMillis());
    }

    @Override
    public void getHistoryData(String sn) {
        // Command 05 with a 0000 payload requests history; its replies arrive as command 5 frames.
        executeCmd(assemblyData(snDevice.getMachineCode(), "05", "0000"));
    }

    @Override
    public void clearHistoryData() {
        // Command 08 clears history; the outcome comes back as a command 8 frame.
        executeCmd(assemblyData(snDevice.getMachineCode(), "08", "0000"));
    }

    @Override
    public void clearHistoryData(String sn) {
        executeCmd(assemblyData(snDevice.getMachineCode(), "08", "0000"));
    }

    @Override
    public void setTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // The year is sent as an offset from 2000, and Calendar.MONTH is zero-based, so 1 is added
        // to give 1 to 12.
        int year = calendar.get(Calendar.YEAR) - 2000;
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Each field becomes one hex byte, giving a five-byte payload for command 06, which is
        // acknowledged by a command 6 frame or, while isSendSN is false, a command 7 frame.
        String data = ByteUtil.intToHex(year) + ByteUtil.intToHex(month) + ByteUtil.intToHex(day) + ByteUtil.intToHex(hour) + ByteUtil.intToHex(minute);
        executeCmd(assemblyData(snDevice.getMachineCode(), "06", data));
    }
}
