/*
 * Drives a Bluetooth LE blood-pressure cuff. It writes commands to characteristic fca0 (and one
 * fixed frame to fca2), and it decodes notifications from fca1 under service fc00. After
 * connection, preDo sends a fixed start-up sequence and sets the device clock through setTime,
 * while startMeasuring and getHistoryData trigger readings. parseData matches each incoming frame
 * by its hex prefix and turns it into a result, an error, a process-pressure sample or a time-set
 * status, all broadcast through SnDeviceReceiver instead of returned. Result frames build up in
 * the shared buffer until all three parts are present, and isHistorical decides whether the next
 * complete result is tagged as history or real-time.
 */
package com.dortano.multicriteriasdk.msg.yukang;

import android.util.Log;

import com.dortano.multicriteriasdk.bean.BaseDetectionData;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleCenterManager;
import com.dortano.multicriteriasdk.blebooth.BleStep;
import com.dortano.multicriteriasdk.blebooth.DefaultDeviceAdapter;
import com.dortano.multicriteriasdk.blebooth.EasyBleException;
import com.dortano.multicriteriasdk.entity.DeviceDetectionState;
import com.dortano.multicriteriasdk.entity.IndicatorResultsInfo;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.enumtype.DataStatus;
import com.dortano.multicriteriasdk.enumtype.ProjectType;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.ByteUtil;
import com.dortano.multicriteriasdk.utils.JsonUtils;
import com.dortano.multicriteriasdk.utils.LogUtils;
import com.dortano.multicriteriasdk.utils.TimerHelper;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class YuKangDeviceAdapter extends DefaultDeviceAdapter {
    private static final String TAG = YuKangDeviceAdapter.class.getSimpleName();
    /**
     * Holds the concatenated hex of the result frames received so far. It is emptied after a
     * result, an error frame or a process frame, so a partly collected result is dropped if one of
     * those frames arrives in between.
     */
    private final StringBuffer buffer = new StringBuffer();
    private final String value = "04b0a155";
    private SNDevice snDevice;
    /**
     * Set by getHistoryData and cleared only by error and process frames. After a history request,
     * every complete result stays tagged as history until one of those frames arrives.
     */
    private boolean isHistorical = false;

    public YuKangDeviceAdapter(BleCenterManager manager, SNDevice snDevice) {
        super(manager);
        this.snDevice = snDevice;
    }

    /**
     * Ignores its argument. It marks the following results as history and writes the request 04 B0
     * AC, plus a checksum byte, to fca0.
     */
    @Override
    public void getHistoryData(String value) {
        isHistorical = true;
        UUID uuidInstructSend = UUID.fromString("0000fca0-0000-1000-8000-00805f9b34fb");
        byte[] command = new byte[]{0x04, (byte) 0xB0, (byte) 0xAC, 0};
        // The last byte is filled by ByteUtil.checkSum from the leading bytes, the same pattern
        // the other byte-array commands here use.
        command[3] = ByteUtil.checkSum(command, 0, 3);
        writeCharacteristic(uuidInstructSend, command, 20, new BleStep("ok"));
    }

    /**
     * Left empty, so clearing stored history does nothing for this device.
     */
    @Override
    public void clearHistoryData(String value) {

    }

    /**
     * Always returns null, because every outcome is pushed through SnDeviceReceiver instead.
     */
    @Override
    public DeviceDetectionData parseData(UUID uuid, byte[] data) {
        // The prefixes below are lowercase literals, so matching relies on this hex text being
        // lowercase.
        String cmd = ByteUtil.bytesToHexString(data);
        Log.d(TAG, "parseData1:----data-----= " + cmd);

        // Parts are appended in arrival order. Completion only needs each of the three prefixes to
        // appear somewhere in the buffer.
        if (cmd.startsWith("080bb8")) {
            buffer.append(cmd);
        } else if (cmd.startsWith("070bbd")) {
            buffer.append(cmd);
        } else if (cmd.startsWith("060bbe")) {
            buffer.append(cmd);
        }
        String buffer1 = buffer.toString();
        // A result is emitted only on the call that supplies the last missing part.
        if (buffer1.contains("080bb8") && buffer1.contains("070bbd") && buffer1.contains("060bbe")) {
            LogUtils.d(TAG, "parseData1:----data-----= " + buffer1 + "   " + (buffer1.length()));
            BaseDetectionData baseDetectionData = new BaseDetectionData();
            if (isHistorical) {
                baseDetectionData.setCode(DataStatus.HISTORYSTATUS.getCode());
                baseDetectionData.setMsg(DataStatus.HISTORYSTATUS.getDesc());
            } else {
                baseDetectionData.setCode(DataStatus.REALTIMESTATUS.getCode());
                baseDetectionData.setMsg(DataStatus.REALTIMESTATUS.getDesc());
            }
            DeviceDetectionData detectionData = new DeviceDetectionData();
            IndicatorResultsInfo resultsInfo = new IndicatorResultsInfo();
            int sysIndex = buffer1.indexOf("080bb8");
            // Takes hex characters 8 to 13 after the first 080bb8, which are bytes 4 to 6 of that
            // frame, skipping byte 3. For a frame 080bb8xx785048…, this yields 78 50 48, which is
            // read below as 120 and 80 mmHg and a pulse of 72.
            String testResult = buffer1.substring(sysIndex + 8, sysIndex + 14);
            LogUtils.d(TAG, "parseData: ---testResult=" + testResult);
            byte[] resultBytes = ByteUtil.hexStringToBytes(testResult);

            // The & 0xff mask reads each byte as unsigned, so 0x96 gives 150 instead of -106.
            resultsInfo.setBloodMeasureHigh(setResut(String.valueOf(resultBytes[0] & 0xff), "mmHg"));
            resultsInfo.setBloodMeasureLow(setResut(String.valueOf(resultBytes[1] & 0xff), "mmHg"));
            resultsInfo.setP(setResut("" + (resultBytes[2] & 0xff), null));

            byte[] bytes = ByteUtil.hexStringToBytes(buffer1);
            try {
                // Bytes 11 to 13 and 18 to 19 are indexed into the whole concatenated buffer, so
                // they depend on the frames' arrival order and lengths. If the buffer is shorter
                // than 20 bytes, the index exception is caught and the current time is used.
                detectionData.setTestTime(TimerHelper.getStartDate(2000 + (bytes[11] & 0xff), bytes[12] & 0xff, bytes[13] & 0xff, bytes[18] & 0xff, bytes[19] & 0xff, 0));
            } catch (Exception e) {
                detectionData.setTestTime(TimerHelper.getNowSystemTimeToSecond());
            }
            detectionData.setResult(resultsInfo);
            detectionData.setType(ProjectType.BLOODPRE.getName());
            baseDetectionData.setData(JsonUtils.toJsonL(detectionData));
            // The raw data reported is only the frame that completed the set, not the whole
            // buffer.
            SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice, ByteUtil.bytes2HexString(data), baseDetectionData);

            // Clearing here lets the next measurement start a fresh set.
            buffer.setLength(0);
        } else if (cmd.startsWith("050bb9") && cmd.length() == 10) {
            // An error frame is exactly five bytes (10 hex characters) and ends history mode.
            isHistorical = false;
            byte[] HexStr1 = ByteUtil.hexString2Bytes(cmd);
            BaseDetectionData baseDetectionData = new BaseDetectionData();
            DeviceDetectionData detectionData = new DeviceDetectionData();
            detectionData.setTestTime(TimerHelper.getNowSystemTimeToSecond());

            baseDetectionData.setCode(DataStatus.ERRORSTAYUS.getCode());
            baseDetectionData.setMsg(DataStatus.ERRORSTAYUS.getDesc());
            LogUtils.d(TAG, "parseData1:----data-----= " + Arrays.toString(HexStr1));
            // Byte 3 selects the error text. Values outside 0 to 4 leave the error fields unset,
            // but the error status is still sent.
            switch (HexStr1[3]) {
                case 0:
                    detectionData.setErrorMsg("测量不到有效脉搏");
                    detectionData.setErrorCode("Er-0");
                    break;
                case 1:
                    detectionData.setErrorMsg("气袋没绑好");
                    detectionData.setErrorCode("Er-1");
                    break;
                case 2:
                    detectionData.setErrorMsg("测量结果数值有误");
                    detectionData.setErrorCode("Er-2");
                    break;
                case 3:
                    detectionData.setErrorMsg("进入超压保护");
                    detectionData.setErrorCode("Er-3");
                    break;
                case 4:
                    detectionData.setErrorMsg("测量中干预过多");
                    detectionData.setErrorCode("Er-4");
                    break;
            }
            baseDetectionData.setData(JsonUtils.toJsonL(detectionData));
            SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice, ByteUtil.bytes2HexString(data), baseDetectionData);
            buffer.setLength(0);
        } else if (cmd.startsWith("060bb7")) {
            byte[] bytes = ByteUtil.hexString2Bytes(cmd);
            isHistorical = false;
            // With process data turned off for this device, the frame is dropped, but the buffer
            // is still cleared.
            if (!snDevice.isOpenProcessData()){
                buffer.setLength(0);
                return null;
            }
            BaseDetectionData baseDetectionData = new BaseDetectionData();
            baseDetectionData.setCode(DataStatus.PROCESSDATA.getCode());
            baseDetectionData.setMsg(DataStatus.PROCESSDATA.getDesc());
            DeviceDetectionData detectionData = new DeviceDetectionData();
            IndicatorResultsInfo resultsInfo = new IndicatorResultsInfo();
            // Byte 4 of the frame is reported unsigned as the running pressure, so 0x8c gives 140.
            resultsInfo.setBarometricPressure(setResut("" + (bytes[4] & 0xff), null));
            detectionData.setTestTime(TimerHelper.getNowSystemTimeToSecond());
            detectionData.setResult(resultsInfo);
            detectionData.setType(ProjectType.BLOODPRE.getName());
            baseDetectionData.setData(JsonUtils.toJsonL(detectionData));
            // No raw hex is attached to process samples.
            SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(), snDevice, null, baseDetectionData);
            buffer.setLength(0);
        } else if (cmd.startsWith("040bbccb")) {
            SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_TIME_SET_SUCCESS));
        }
        return null;
    }

    @Override
    public void processData(UUID uuid, byte[] data) {

    }

    /**
     * A single service, fc00. Notifications come on fca1, while commands go to fca0.
     */
    @Override
    public UUID[] serverUUIDs() {
        return new UUID[]{
                UUID.fromString("0000fc00-0000-1000-8000-00805f9b34fb")
        };
    }

    @Override
    public UUID[] notificationUUIDs() {
        return new UUID[]{
                UUID.fromString("0000fca1-0000-1000-8000-00805f9b34fb")
        };
    }



    /**
     * No indication characteristics are used.
     */
    @Override
    public UUID[] indicatorUUIDs() {
        return null;
    }


    /**
     * Matches only by the device's configured name prefix. String concatenation turns a null
     * prefix into the text null.
     */
    @Override
    public String[] supportedNames() {
        return new String[]{
                snDevice.getBleNamePrefix() + ""
        };
    }

    /**
     * No regular-expression name matching is done.
     */
    @Override
    public String[] supportedNameRegExps() {
        return new String[0];
    }


    @Override
    public SNDevice getBleDeviceTypeEnum() {
        return snDevice;
    }

    /**
     * Writes a fixed four-byte start command to fca0.
     */
    @Override
    public void startMeasuring() {
        writeCharacteristic(UUID.fromString("0000fca0-0000-1000-8000-00805f9b34fb"), ByteUtil.hexString2Bytes("04b0a155"), 20, new BleStep("ok"));
    }

    /**
     * Accepts any object whose toString is a hex string, converts it to bytes and writes it to
     * fca0. A null value is ignored.
     */
    @Override
    public void executeCmd(Object value) throws EasyBleException {
        if (value != null) {
            writeCharacteristic(UUID.fromString("0000fca0-0000-1000-8000-00805f9b34fb"), ByteUtil.hexString2Bytes(value.toString()), 20, new BleStep("ok"));
        }
    }

    /**
     * All four timers start together, so their delays count from this call. A0 is sent now, the
     * date at 200 ms (setTime adds the time of day 200 ms later), the fca2 frame at 2 s, A0 again
     * at 4 s and the fca2 frame again at 6 s. Callbacks observe on Schedulers.single(), so they
     * run one after another on one thread.
     */
    @Override
    protected void preDo() {
        cmd_ok();

        Observable.timer(200, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.single())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        setTime(System.currentTimeMillis());
                    }
                });
        Observable.timer(2, TimeUnit.SECONDS)
                .observeOn(Schedulers.single())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {

                        cmd_ok1();

                    }
                });


        Observable.timer(4, TimeUnit.SECONDS)
                .observeOn(Schedulers.single())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        cmd_ok();
                    }
                });

        Observable.timer(6, TimeUnit.SECONDS)
                .observeOn(Schedulers.single())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        cmd_ok1();
                    }
                });
    }

    /**
     * Builds 04 B0 A0 plus a checksum byte and writes it to fca0. preDo sends it twice.
     */
    private void cmd_ok() {
        UUID uuidInstructSend = UUID.fromString("0000fca0-0000-1000-8000-00805f9b34fb");
        LogUtils.d(TAG, "cmd_ok: ");
        byte[] command = new byte[]{0x04, (byte) 0xB0, (byte) 0xA0, 0};
        command[3] = ByteUtil.checkSum(command, 0, 3);
        writeCharacteristic(uuidInstructSend, command, 20, new BleStep("ok"));
    }

    /**
     * Writes a fixed 15-byte frame to fca2 through the shorter writeCharacteristic overload.
     */
    private void cmd_ok1() {
        writeCharacteristic(UUID.fromString("0000fca2-0000-1000-8000-00805f9b34fb")
                , ByteUtil.hexString2Bytes("f0d2a9c60f01010008000400000000"));

    }

    /**
     * Sends the date built from time, then 200 ms later the time of day built from the current
     * clock, not from time. Exceptions from the first write are caught and printed, while the
     * delayed write runs outside this try block.
     */
    @Override
    public void setTime(long time) {

        String s = assemblyDataTime(time);
        try {
            Log.d(TAG, "setTime:----data-----= " + s);
            executeCmd(s);
            Observable.timer(200, TimeUnit.MILLISECONDS)
                    .observeOn(Schedulers.single())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            String time = assemblyDataTimes(System.currentTimeMillis());
                            executeCmd(time);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the seven bytes 07 B0 A8, year minus 2000, month, day and a checksum, as lowercase
     * hex for executeCmd. Calendar.MONTH is zero-based, which is why 1 is added.
     */
    private String assemblyDataTime(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day_of_month = cal.get(Calendar.DAY_OF_MONTH);

        byte[] timeSend1 = {0x07, (byte) 0xB0, (byte) 0xA8, (byte) (year - 2000), (byte) month, (byte) day_of_month, 0x00};

        timeSend1[6] = ByteUtil.checkSum(timeSend1, 0, 6);
        String s = ByteUtil.byte2hex(timeSend1);
        return s.toLowerCase();
    }

    /**
     * Uses the same layout with command A9 and the 24-hour hour, minute and second. For example,
     * 14:05:09 gives 07 b0 a9 0e 05 09 followed by the checksum.
     */
    private String assemblyDataTimes(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        byte[] timeSend1 = {0x07, (byte) 0xB0, (byte) 0xA9, (byte) hour, (byte) minute, (byte) second, 0x00};
        timeSend1[6] = ByteUtil.checkSum(timeSend1, 0, 6);
        String s = ByteUtil.byte2hex(timeSend1);
        return s.toLowerCase();
    }


}
