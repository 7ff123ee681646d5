/*
 * Adapts a PCH-50 style BLE reader. Notification bytes are fed one at a time to an SN_ReceiveLib
 * built around this adapter, and processReceivedCommand switches each frame on its fourth byte to
 * report version, serial number, HbA1c results, clock-set results or upgrade progress. Commands
 * leave as hex text through executeCmd to the ffb2 characteristic. startUpgrade sends an announce
 * frame, and each later device request makes sendUpgradePackage send the next 128-byte slice of
 * the file. mCurrentPackage, mSumByte and a 2-second CountDownTimer carry the upgrade position
 * between requests, and all three are reset on success, failure, stop or timeout.
 */
package com.dortano.multicriteriasdk.msg.pch;

import android.os.CountDownTimer;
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

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * description ： PCH-50设备适配
 */

public class Pch50DeviceAdapter extends DefaultDeviceAdapter {
    private static final String TAG = Pch50DeviceAdapter.class.getSimpleName();
    /**
     * Byte-level frame parser, built with this adapter in the constructor, so frames parsed from
     * parseData input lead to this adapter's callbacks.
     */
    SN_ReceiveLib sn_receiveLib;
    private SNDevice snDevice;
    /**
     * File offset of the next upgrade slice. It grows by 128 after each slice is sent and returns
     * to 0 whenever an upgrade ends.
     */
    private int mSumByte = 0;
    /**
     * Hex of frame bytes 11..12 that a 0x04 frame must carry before it is parsed as a result.
     */
    private final String mTestItems = "0113";

    /**
     * 以下是升级命令字
     */
    private final String mUpdata = "030201";//升级命令字
    private final String mUpdataSuccess = "0701";//升级完成命令字
    private final String mUpdataFail = "0702";//升级失败命令字
    private final String mStopUpdata = "07FF";//暂停升级命令字
    /**
     * 1-based number of the next slice to send. It is written into the slice frame as four hex
     * characters.
     */
    private int mCurrentPackage = 1;
    /**
     * Slice count, used only for the "current/total" progress text.
     */
    private int mTotalPackage;
    private File file;
    /**
     * Created by triggerUpgrade but first started only after the first slice is sent. Each later
     * slice restarts it, so the device has 2 seconds to ask for the next one.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * State object broadcast with each progress update. It is replaced when an upgrade starts and
     * again when slice 1 is requested.
     */
    DeviceDetectionState deviceDetectionState = null;


    public Pch50DeviceAdapter(BleCenterManager bleCenterManager, SNDevice snDevice) {
        super(bleCenterManager);
        this.snDevice = snDevice;
        sn_receiveLib = new SN_ReceiveLib(this);
    }

    /**
     * Requests a larger MTU, then after a one-second delay on the RxJava single-thread scheduler
     * writes a fixed query command.
     */
    @Override
    protected void preDo() {
        setMtu();
        Observable
                .timer(1, TimeUnit.SECONDS)
                .observeOn(Schedulers.single())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        executeCmd("534E06002907000036");
                    }
                });
    }

    /**
     * Returns null because results leave through broadcasts from processReceivedCommand rather
     * than through the return value.
     */
    @Override
    public DeviceDetectionData parseData(UUID uuid, byte[] data) {
        for (int i = 0; i < data.length; i++) {
            sn_receiveLib.receiveParseByte(data[i]);//调用协议库去解析数据
        }
        return null;
    }

    @Override
    public void processData(UUID characteristicUuid, byte[] data) {

    }

    /**
     * A null or missing file is ignored silently: no state changes and nothing is broadcast.
     */
    @Override
    public void startUpgrade(File file) {
        if (file == null) return;
        if (!file.exists()) {
            return;
        }
        this.file = file;
        triggerUpgrade();
    }

    /**
     * Sends a fixed command frame. The device's 0xCF reply starting with the stop code is what
     * resets the counters and broadcasts the stop state.
     */
    @Override
    public void stopUpgrade() {
        executeCmd("534E050029CF0502");

    }

    /**
     * The device's answer comes back as a 0xF9 frame and is handled in processReceivedCommand.
     */
    @Override
    public void getVersionInfo() {
        executeCmd("534E070029F9950A00C8");

    }

    @Override
    public void processReceivedCommand(final byte[] bytes, final byte[] packagebytes) {
        String bytesString = ByteUtil.bytes2HexString(bytes);
        // Hex characters 2..5 are frame bytes 1..2. On a mismatch the error is broadcast, and the
        // frame is not processed.
        String machineCode = bytesString.substring(2, 6);
        if (TextUtils.isEmpty(snDevice.getMachineCode()) || !snDevice.getMachineCode().equals(machineCode)) {
            LogUtils.d("（" + bytesString + "==" + snDevice.getName() + "----" + snDevice.getBleNamePrefix() + "：" + snDevice.getMac() + "）" + "设备类型选择错误，请重新选择");
            SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.DEVICE_TEPY_ERROR));
            return;
        }
        // Frame byte 3 selects the handler. Each case catches its own exceptions, so a short or
        // malformed frame is only logged. Unknown codes are ignored.
        switch (bytes[3]) {

            case (byte) 0xF9:
                try {
                    BaseDetectionData baseDetectionData = new BaseDetectionData();
                    baseDetectionData.setCode(DataStatus.VERSION.getCode());
                    baseDetectionData.setMsg(DataStatus.VERSION.getDesc());
                    // Byte 0 is the frame length. The version text fills bytes 4 up to that
                    // length; for example, 0x0A copies 6 bytes from index 4.
                    int i = bytes[0] & 0xff;
                    byte[] bytesVersion = new byte[i - 4];
                    System.arraycopy(bytes, 4, bytesVersion, 0, i - 4);//版本号
                    String versionBytes = ByteUtil.bytes2ASC(bytesVersion);
                    baseDetectionData.setData(versionBytes);
                    SnDeviceReceiver.sendDeviceData(MulticriteriaSDKManager.getApplication(), snDevice, null, baseDetectionData);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d(TAG, "PchDeviceBean=== " + e.getMessage());
                }
                break;
            case 0x07:
                try {
                    // The serial number is a fixed 11 ASCII bytes from index 4, trimmed of padding
                    // spaces.
                    byte[] snBytes = new byte[11];
                    System.arraycopy(bytes, 4, snBytes, 0, 11);//设备序列号
                    snDevice.setSn(ByteUtil.bytes2ASC(snBytes).trim());
                    // Receiving the serial number also pushes the phone's current time to the
                    // device. The outcome returns as a 0x06 frame.
                    setTime(System.currentTimeMillis());
                    SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.DEVICEINFO_SN));
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d(TAG, "PchDeviceBean=== " + e.getMessage());
                }
                break;
            case 0x04:
                try {
                    // Only frames whose bytes 11..12 match mTestItems are parsed. Others are
                    // dropped without a broadcast.
                    if (mTestItems.equals(ByteUtil.bytes2HexString(Arrays.copyOfRange(bytes, 11, 13)))) {
                        parsingData(bytes, packagebytes);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d(TAG, "PchDeviceBean=== " + e.getMessage());
                }
                break;
            case (byte) 0xCF:

                try {
                    String substring1 = ByteUtil.bytes2HexString(Arrays.copyOfRange(bytes, 4, 7));
                    // Bytes 4..6 equal to the request code mean the device wants the next slice.
                    // The other codes are compared on their first two bytes only, using
                    // startsWith.
                    if (mUpdata.equals(substring1)) {
                        LogUtils.d(TAG, "PchDeviceBean:==" + mCurrentPackage + "/" + mTotalPackage + "包");
                        if (mCurrentPackage == 1) {
                            deviceDetectionState = new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.DEVICEINFO_UP);
                        }
                        // statusDes is assigned on the shared enum constant, so the "n/total" text
                        // is visible through every state built from DEVICEINFO_UP.
                        DeviceDetectionState.DetectionStateEnum.DEVICEINFO_UP.statusDes = mCurrentPackage + "/" + mTotalPackage;
                        SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, deviceDetectionState);
                        // The package number is left-padded with zeros to four hex characters. For
                        // example, a number whose hex is "A" becomes "000A".
                        String intToHex = ByteUtil.intToHex(mCurrentPackage);
                        String packageHex = null;
                        if (intToHex.length() == 4) {
                            packageHex = intToHex;
                        } else if (intToHex.length() < 4) {
                            StringBuffer stringBuffer = new StringBuffer();
                            for (int i = 0; i < 4 - intToHex.length(); i++) {
                                stringBuffer.append("0");
                            }
                            packageHex = stringBuffer.append(intToHex).toString();
                        }
                        // The current counters are passed as arguments and are advanced only after
                        // the send, so the slice sent matches the number reported in the progress
                        // text.
                        sendUpgradePackage(snDevice, mSumByte, packageHex);
                        mCurrentPackage++;
                        mSumByte += 128;
                        mCountDownTimer.cancel();
                        mCountDownTimer.start();// 重新打开超时定时器
                    } else if (substring1.startsWith(mUpdataSuccess)) {
                        SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.DEVICEINFO_UPSUCCESS));
                        mCurrentPackage = 1;
                        mSumByte = 0;
                        mCountDownTimer.cancel();

                    } else if (substring1.startsWith(mUpdataFail)) {
                        SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.DEVICEINFO_UPFAIL));
                        mCurrentPackage = 1;
                        mSumByte = 0;
                        mCountDownTimer.cancel();
                    } else if (substring1.startsWith(mStopUpdata)) {
                        SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.DEVICEINFO_STOP_UP));
                        mCurrentPackage = 1;
                        mSumByte = 0;
                        mCountDownTimer.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d(TAG, "PchDeviceBean=== " + e.getMessage());
                }
                break;
            case 0x06:
                try {
                    // Byte 11 carries the clock-set result: 1 means success and 0 means failure.
                    // Any other value broadcasts nothing.
                    byte resultByte = bytes[11];
                    if (resultByte == 1) {
                        SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_TIME_SET_SUCCESS));
                    } else if (resultByte == 0) {
                        SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_TIME_SET_FAI));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d(TAG, "PchDeviceBean=== " + e.getMessage());
                }
                break;
            default:
                break;
        }


    }

    /**
     * If the 2-second timer runs out before the next request arrives, the upgrade counters are
     * reset and an upgrade failure is broadcast. onTick does nothing.
     */
    private void setUpTimeOut() {
        mCountDownTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                mCurrentPackage = 1;
                mSumByte = 0;
                SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.DEVICEINFO_UPFAIL));

            }
        };
    }

    /**
     * Builds an HbA1c result from a 0x04 frame. Bytes 4..9 hold the test time, 13..14 the raw
     * value, 15 the sample and decimal digits, and 16 the unit. The result is sent as JSON
     * together with the raw package in hex.
     */
    private void parsingData(byte[] bytes, byte[] packagebytes) {
        BaseDetectionData baseDetectionData = new BaseDetectionData();
        baseDetectionData.setCode(DataStatus.REALTIMESTATUS.getCode());
        baseDetectionData.setMsg(DataStatus.REALTIMESTATUS.getDesc());

        //解析结果
        DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
        IndicatorResultsInfo indicatorResultsInfo = new IndicatorResultsInfo();
        byte[] time = Arrays.copyOfRange(bytes, 4, 10);//检测时间
        byte[] pchvaluereArray = Arrays.copyOfRange(bytes, 13, 15);//结果
        String strperValue = ByteUtil.bytes2HexString(pchvaluereArray);

        byte[] samplebyte = Arrays.copyOfRange(bytes, 15, 19);//样本类型
        // Byte 15 packs two fields. For example, 0x21 gives 2 as the digit argument to the float
        // conversion and 1 as the sample code.
        int samplehighfourDigit = (samplebyte[0] & 0xf0) >> 4;// 样本类型最高4位
        int sampleDigit = samplebyte[0] & 0x0f;// 样本类型
        // byteToBit followed by a base-2 parse gives the unsigned value of byte 16. Only the value
        // 8 selects "%".
        int digitByteResultDigit = Integer.parseInt(ByteUtil.byteToBit(samplebyte[1]), 2);// 单位类型

        String value2;
        // A raw value of all zeros or all ones is reported as the low or high string resource
        // instead of a number.
        if ("0000".equals(strperValue)) {
            value2 = MulticriteriaSDKManager.getString(R.string.blood_sugar_L);
        } else if ("FFFF".equals(strperValue)) {
            value2 = MulticriteriaSDKManager.getString(R.string.blood_sugar_H);
        } else {
            value2 = String.valueOf(StringUtil.stringToFloat(SN_ReceiveLib.getFloatResultByDigit((pchvaluereArray[0] & 0xff), pchvaluereArray[1] & 0xff, samplehighfourDigit)));// 结果
        }
        deviceDetectionData.setType(ProjectType.HBA1C.getName());
        deviceDetectionData.setTestTime(TimerHelper.getTime(time));
        if (digitByteResultDigit == 8) {
            indicatorResultsInfo.setHbA1c(setResut(value2, "%"));
        } else {
            indicatorResultsInfo.setHbA1c(setResut(value2, "mmol/mol"));
        }
        // Sample codes 1 and 2 share one description. A code above 3 leaves the sample type unset.
        switch (sampleDigit) {
            case 0:
                deviceDetectionData.setSampleType(new SampleType("0007").getDesc());
                break;
            case 1:
            case 2:
                deviceDetectionData.setSampleType(new SampleType("0008").getDesc());
                break;
            case 3:
                deviceDetectionData.setSampleType(new SampleType("0009").getDesc());
                break;
        }
        deviceDetectionData.setResult(indicatorResultsInfo);
        baseDetectionData.setData(JsonUtils.toJsonL(deviceDetectionData));//结果
        SnDeviceReceiver.sendDeviceData(MulticriteriaSDKManager.getApplication(), snDevice, ByteUtil.bytes2HexString(packagebytes), baseDetectionData);
    }


    /**
     * The service UUID. Notifications and writes both use its ffb2 characteristic.
     */
    @Override
    public UUID[] serverUUIDs() {
        return new UUID[]{UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    public UUID[] notificationUUIDs() {
        return new UUID[]{UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb")};
    }

    /**
     * Matching uses only the device's name prefix. Concatenating "" turns a null prefix into the
     * text "null".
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
    public UUID[] indicatorUUIDs() {
        return null;
    }

    @Override
    public SNDevice getBleDeviceTypeEnum() {
        return snDevice;
    }

    /**
     * data.toString() must be a hex string. It is converted to bytes and written to the same ffb2
     * characteristic that delivers notifications.
     */
    @Override
    public void executeCmd(Object data) {
        writeCharacteristic(UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"), ByteUtil.hexString2Bytes(data.toString()));
    }

    /**
     * 触发升级
     */
    private void triggerUpgrade() {
        // The announce payload holds "00", the file length as 8 hex characters, "3B", the slice
        // size 128 as 4 hex characters, and the file name's bytes in hex, zero-padded to 64
        // characters (32 bytes).
        StringBuffer buffer1 = new StringBuffer();
        buffer1.append("00");
        String intToHex = ByteUtil.intToHex((int) file.length());
        // Package count is the length divided by 128, rounded up. For example, a 300-byte file
        // gives 3 packages of 128, 128 and 44 bytes.
        mTotalPackage = (int) ((file.length() + 127) / 128);
        StringBuffer stringBuffer = new StringBuffer();
        for (int ii = 0; ii < 8 - intToHex.length(); ii++) {
            stringBuffer.append("0");
        }
        buffer1.append(stringBuffer.append(intToHex).toString());
        buffer1.append("3B");
        String intToHex1 = ByteUtil.intToHex(128);
        StringBuffer stringBuffer1 = new StringBuffer();
        for (int ii = 0; ii < 4 - intToHex1.length(); ii++) {
            stringBuffer1.append("0");
        }
        buffer1.append(stringBuffer1.append(intToHex1).toString());
        // A file name longer than 32 bytes is not padded and is sent at full length.
        String bytes2Hex = ByteUtil.bytes2HexString(file.getName().getBytes());
        StringBuffer stringBuffer2 = new StringBuffer();
        stringBuffer2.append(bytes2Hex);
        for (int ii = 0; ii < 64 - bytes2Hex.length(); ii++) {
            stringBuffer2.append("0");
        }
        buffer1.append(stringBuffer2.toString());
        StringBuffer buffer2 = new StringBuffer();
        buffer2.append("534E");
        // The length byte counts "0029", "CF01", the payload and one more byte, written as "00",
        // which stands for the checksum byte appended at the end.
        buffer2.append(ByteUtil.intToHex(ByteUtil.hexString2Bytes("0029" + "CF01" + buffer1.toString() + "00").length));
        buffer2.append("0029");
        buffer2.append("CF01");
        buffer2.append(buffer1);
        int sum = 0;
        // The checksum adds the signed values of the length byte, "0029", "CF01" and the payload.
        // Only the last two hex characters of the sum are appended.
        for (byte aByte : ByteUtil.hexString2Bytes(ByteUtil.intToHex(ByteUtil.hexString2Bytes("0029" + "CF01" + buffer1.toString() + "00").length) + "0029" + "CF01" + buffer1.toString())) {
            sum += aByte;
        }
        String sum1 = ByteUtil.intToHex(sum);
        buffer2.append(sum1.substring(sum1.length() - 2));
        writeCharacteristic(UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"), ByteUtil.hexString2Bytes(buffer2.toString()), false);
        // The timer is created here but started only after the first slice is sent.
        setUpTimeOut();
        deviceDetectionState = new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.DEVICEINFO_UP);
        SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(), snDevice, deviceDetectionState);
    }

    /**
     * 升级包
     */
    private void sendUpgradePackage(SNDevice snDevice, int mSumByte, String mCurrentPackage) {

        // Opens the file again for each slice and skips to the given offset. This depends on
        // mSumByte advancing 128 bytes per sent slice.
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] data = new byte[128];
            int lenght;
            LogUtils.d(TAG, "data=== 跳过字节" + mSumByte);
            fileInputStream.skip(mSumByte);
            lenght = fileInputStream.read(data);
            // Only the bytes actually read are copied. For example, slice 3 of a 300-byte file
            // skips 256 bytes and sends 44.
            byteArrayOutputStream.write(data, 0, lenght);
            byteArrayOutputStream.close();
            fileInputStream.close();
            data = byteArrayOutputStream.toByteArray();
            // The slice frame carries the four-character package number, then the data in hex,
            // wrapped by assemblyData with the device's machine code and "CF02".
            String s = mCurrentPackage + ByteUtil.bytes2HexString(data);
            String cmd = assemblyData(snDevice.getMachineCode(), "CF02", s);
            writeCharacteristic(UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"), ByteUtil.hexString2Bytes(cmd), false);
        } catch (Exception e) {
            LogUtils.d(TAG, "send data=== " + e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    public void setTime(long millis) {
        // The pattern yields six two-digit decimal fields. Sent as hex text, each pair becomes one
        // byte whose hex digits are those decimal digits.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMddHHmmss");
        String format = simpleDateFormat.format(millis);
        executeCmd(assemblyData(snDevice.getMachineCode(), "06", format));
    }
}
