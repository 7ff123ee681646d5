/*
 * Drives a BLE weighing device that also reports resistance and a P value and keeps stored
 * records. preDo sends the current clock as an F1 command, getHistoryData and clearHistoryData
 * send F200 and F201, and every command goes through executeCmd to the write characteristic.
 * parseData first matches whole-packet replies against those codes and turns them into
 * detection-state events. It then decodes 11-byte live frames through setData and 18-byte stored
 * records in place. Live frames share a cached weight and resistance that a 0xCA or 0xCE header
 * resets, while isEndData, set by getHistoryData and cleared by any stored record, decides whether
 * an F200 reply reports no data.
 */
package com.dortano.multicriteriasdk.msg.lefohengqi;

import com.dortano.R;
import com.dortano.multicriteriasdk.MulticriteriaSDKManager;
import com.dortano.multicriteriasdk.bean.BaseDetectionData;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleCenterManager;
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
import com.dortano.multicriteriasdk.utils.TimerHelper;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
* @描述 设备适配
*/
public class LeFoDeviceAdapter extends DefaultDeviceAdapter {

    // uuid
    private static final String SERVER_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String NOTYFI_UUID = "0000fff4-0000-1000-8000-00805f9b34fb";
    private static final String WRITE_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    /**
     * These hex codes are compared against the whole packet in parseData. F200 and F201 are also
     * sent as commands, and F1 prefixes the time command built in setTime.
     */
    private static final String SHOW_COMPLETE = "F100";
    private static final String SETTINGS_TIME = "F1";
    private static final String REQUEST_HISTORY_DATA = "F200";
    private static final String CLEAR_HISTORY_DATA = "F201";
    private static final String END_HISTORY_DATA = "F300";
    /**
     * Last non-zero raw weight from a live frame. Each 0xCA or 0xCE packet zeroes it, and setData
     * drops a zero-weight frame while it is still 0.
     */
    private double mValues;
    /**
     * Last non-zero resistance from a live frame, zeroed together with mValues.
     */
    private int mResistanceValues;

    private SNDevice snDevice;
    /**
     * True until an 18-byte stored record arrives, and getHistoryData sets it back to true. While
     * it is true, an F200 reply is broadcast as a history result with the not_data message and
     * null data.
     */
    private boolean isEndData=true;
    public LeFoDeviceAdapter(BleCenterManager centerManager, SNDevice snDevice) {
        super(centerManager);
        this.snDevice=snDevice;
    }
    @Override
    public UUID[] serverUUIDs() {
        return new UUID[]{UUID.fromString(SERVER_UUID)};
    }

    @Override
    public UUID[] notificationUUIDs() {
        return new UUID[]{UUID.fromString(NOTYFI_UUID)};
    }

    @Override
    public UUID[] indicatorUUIDs() {

        return new UUID[0];
    }

    @Override
    public String[] supportedNames() {

        return new String[]{snDevice.getBleNamePrefix()+""};
    }

    @Override
    public String[] supportedNameRegExps() {
        return new String[0];
    }

    @Override
    public SNDevice getBleDeviceTypeEnum() {

        return snDevice;
    }

    /**
     * Returns null on every path; results leave only as SnDeviceReceiver broadcasts. A packet
     * whose hex form equals a known code is handled first and never reaches the frame decoding
     * below.
     */
    @Override
    public DeviceDetectionData parseData(UUID uuid, byte[] dataBytes) {
        // 收到设备返回的数据
        String dataStr = ByteUtil.bytes2HexString(dataBytes);
        int status = -1;
        switch (dataStr) {
            case SHOW_COMPLETE:
                // 时间设置成功
                status = 0;
                break;
            case CLEAR_HISTORY_DATA:
                // 清空历史数据
                status = 1;
                break;
            case REQUEST_HISTORY_DATA:
                // 获取历史数据
                status = 2;
                break;
            case END_HISTORY_DATA:
                // 结束
                status = 3;
                break;
            default:
        }
        switch (status) {
            case 0:
                // 时间设置成功
                SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(),snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_TIME_SET_SUCCESS));
                return null;
            case 1:
                SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(),snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_CLEAN_HISTORY_DATA_SUCCESS));
                return null;

            case 2:
                //历史数据发送完成
                if (isEndData){
                    BaseDetectionData baseDetectionData = new BaseDetectionData();
                    baseDetectionData.setCode(DataStatus.HISTORYSTATUS.getCode());
                    baseDetectionData.setMsg(MulticriteriaSDKManager.getString(R.string.not_data));
                    baseDetectionData.setData(null);
                    SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(),snDevice, null,baseDetectionData);
                }
                return null;
            case 3:
                // 关机
                SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(),snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.STATE_SHUTDOWN));
                return null;

        }
        // 只处理 0xCA / 0xCE / 0xCF 开头的数据，0xCA 和 0xCE 时重置缓存的重量和电阻
        if (dataBytes[0] == (byte) 0xCE || dataBytes[0] == (byte) 0xCA) {
            mValues = 0;
            mResistanceValues = 0;
        } else if (dataBytes[0] != (byte) 0xCF) {
            return null;
        }
        // An 11-byte frame goes to setData when the device is set to report process data.
        // Otherwise it goes there only when byte 9 is 0, the value setData marks as a real-time
        // result.
        if (dataBytes.length == 11) {
            if (snDevice.isOpenProcessData() ){
                setData(dataBytes, dataStr);
            }else if (dataBytes[9] == 0x00) {
                setData(dataBytes, dataStr);
            }
        } else if (dataBytes.length == 18) {
            // An 18-byte frame is a stored record. Clearing isEndData stops an F200 reply from
            // being reported as having no data.
            isEndData=false;
            BaseDetectionData baseDetectionData = new BaseDetectionData();
            baseDetectionData.setCode(DataStatus.HISTORYSTATUS.getCode());
            baseDetectionData.setMsg(DataStatus.HISTORYSTATUS.getDesc());
            DeviceDetectionData deviceDetectionData=new DeviceDetectionData();
            deviceDetectionData.setType(ProjectType.HEIGHRAWEI.getName());
            IndicatorResultsInfo detectionData=new IndicatorResultsInfo();

            // Weight is bytes 3 and 4, low byte first: 0x10 0x27 give hex 2710, which is 10000. It
            // is used directly, without the cache that setData keeps.
            String s1 = dataStr.substring(6, 8);
            String s2 = dataStr.substring(8, 10);
            valuesAdnUnits(detectionData,Integer.parseInt(s2 + s1, 16), dataBytes[8],dataBytes[0]);
            String s3 = dataStr.substring(2,4);
            String s4 = dataStr.substring(10, 12);
            String s5 = dataStr.substring(12, 14);
            String s6 = dataStr.substring(14, 16);
            // Resistance is bytes 5 to 7, low byte first: 0xF4 0x01 0x00 give 0001F4, which is
            // 500. Byte 1 becomes P here without the status-bit check that setData applies.
            int resistance = Integer.parseInt(s6 + s5 + s4, 16);
            detectionData.setP(setResut(""+Integer.parseInt(s3,16),null));
            detectionData.setResistance(setResut(String.valueOf(resistance),null));
            // The year is bytes 11 and 12, high byte first, taken from hex characters 22 to 25.
            // The other time fields are the single unsigned bytes 13 to 17.
            int year = Integer.parseInt(dataStr.substring(22, 26), 16);
            int month = dataBytes[13] & 0xFF;
            int day = dataBytes[14] & 0xFF;
            int hour = dataBytes[15] & 0xFF;
            int minute = dataBytes[16] & 0xFF;
            int second = dataBytes[17] & 0xFF;
            deviceDetectionData.setTestTime(TimerHelper.getStartDate(year,month,day,hour,minute,second));
            deviceDetectionData.setResult(detectionData);
            baseDetectionData.setData(JsonUtils.toJsonL(deviceDetectionData));
            // Broadcast with the hex packet and the HISTORYSTATUS code.
            SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(),snDevice,dataStr,baseDetectionData);

        }
        return null;
    }

    /**
     * Takes a hex command string, converts it to bytes and writes it to the fff1 characteristic,
     * so the object's toString must be plain hex.
     */
    @Override
    public void executeCmd(Object o) throws EasyBleException {
        byte[] bytes = ByteUtil.hexString2Bytes(o.toString());
        writeCharacteristic(UUID.fromString(WRITE_UUID),bytes);
    }

    /**
     * Sets the device clock to the phone's current time. An F100 packet is then reported by
     * parseData as a time-set success.
     */
    @Override
    protected void preDo() {
        // 设置设备时间
        long timestamp = System.currentTimeMillis();
        setTime(timestamp);
    }

    /**
     * Builds F1 followed by the year as four hex digits and month, day, hour, minute and second as
     * two digits each, then uppercases it, so month 12 becomes 0C. Any exception, including a
     * failed write, is only printed.
     */
    @Override
    public void setTime(long timestamp) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(timestamp));
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DATE);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            String s =  SETTINGS_TIME + String.format("%04x", year) + String.format("%02x", month) + String.format("%02x", day) + String.format("%02x", hour) + String.format("%02x", minute) + String.format("%02x", second);
            executeCmd(s.toUpperCase());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The str argument is unused. isEndData is reset before F200 is sent, so a reply with no
     * stored record in between reports no data.
     */
    @Override
    public void getHistoryData(String str) {
        isEndData=true;
        try {
            executeCmd(REQUEST_HISTORY_DATA);
        } catch (EasyBleException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends F201; parseData reports an F201 packet as a history-clear success.
     */
    @Override
    public void clearHistoryData() {
        try {
            executeCmd(CLEAR_HISTORY_DATA);
        } catch (EasyBleException e) {
            e.printStackTrace();
        }
    }

    // 实时数据
    private void setData(byte[] dataBytes, String dataStr) {
        // Builds one live result. A byte 9 of 0 marks a real-time result, and any other value
        // marks a process result. The test time comes from the phone's clock because live frames
        // carry none.
        BaseDetectionData baseDetectionData = new BaseDetectionData();
        DeviceDetectionData deviceDetectionData = new DeviceDetectionData();
        if (dataBytes[9] == 0x00) {
            baseDetectionData.setCode(DataStatus.REALTIMESTATUS.getCode());
            baseDetectionData.setMsg(DataStatus.REALTIMESTATUS.getDesc());
        } else {
            baseDetectionData.setCode(DataStatus.PROCESSDATA.getCode());
            baseDetectionData.setMsg(DataStatus.PROCESSDATA.getDesc());
        }
        IndicatorResultsInfo detectionData = new IndicatorResultsInfo();
        int p = 0;
        deviceDetectionData.setTestTime(TimerHelper.getNowSystemTimeToSecond());
        // Byte 1 is the candidate P value, and byte 2 is the status byte read below.
        String ir = dataStr.substring(2, 4);
        int reg = Integer.parseInt(dataStr.substring(4, 6), 16);
        // The status byte is read as eight bits, so 0x80 to 0xBF give "10" and 0xC0 to 0xFF give
        // "11". p takes byte 1 only in the "11" case.
        String s = ByteUtil.byteToBit((byte) reg);
        // In the 10 case a heart-rate-testing state is sent, and processing continues with P at 0.
        if (s.startsWith("10")) {
            SnDeviceReceiver.sendDeviceDetectionStatus(mBleCenterManager.getmContext(),snDevice, new DeviceDetectionState(DeviceDetectionState.DetectionStateEnum.TESTING_HEART_RATE));
        } else if (s.startsWith("11")) {
            p = Integer.parseInt(ir, 16);
        } else {
            p = 0;
        }
        String s1 = dataStr.substring(6, 8);
        String s2 = dataStr.substring(8, 10);
        // Raw weight from bytes 3 and 4, low byte first, as in the stored-record branch.
        int values = Integer.parseInt(s2 + s1, 16);
        // A zero weight reuses the cached one. If nothing has been cached since the last 0xCA or
        // 0xCE header, the frame is dropped. Resistance below likewise keeps the last non-zero
        // value since that header.
        if (values != 0){
            mValues =values;
        }else if (mValues == 0){
            return;
        }
        detectionData.setP(setResut(""+p,null));
        // The cached weight is passed, so a frame whose own weight is 0 shows the earlier reading.
        valuesAdnUnits(detectionData,mValues, dataBytes[8],dataBytes[0]);
        String s4 = dataStr.substring(10, 12);
        String s5 = dataStr.substring(12, 14);
        String s6 = dataStr.substring(14, 16);
        int resistance = Integer.parseInt(s6 + s5 + s4, 16);
        if (resistance!=0){
            mResistanceValues = resistance;
        }
        detectionData.setResistance(setResut(String.valueOf(mResistanceValues),null));
        deviceDetectionData.setResult(detectionData);
        deviceDetectionData.setType(ProjectType.HEIGHRAWEI.getName());
        baseDetectionData.setData(JsonUtils.toJsonL(deviceDetectionData));
        SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(),snDevice,dataStr,baseDetectionData);

    }

    /**
     * Factor that turns the raw weight into grams for weightG: 1 after a 0xCA header, and 10 for
     * 0xCE, 0xCF or any other header.
     */
    private double scale(byte header){
        switch (header) {
            case (byte) 0xCA:
                return 1;
            default:
                return   10;
        }
    }
    /**
     * @param weight 重量
     * @param unit   单位
     * @param sca    数据头，决定克重换算倍数
     */
    private void valuesAdnUnits(IndicatorResultsInfo detectionData, double weight, byte unit,byte sca) {
        // Default text, kept only for unknown unit codes: the raw value with one decimal,
        // formatted in the default locale.
        String unitKey= String.format("%.1f",weight);
        String unitName;
        switch (unit) {
            case 0x00:
                // kg is the raw value times 0.01 with two decimals, rounded half-up, so 6550 gives
                // 65.50.
                unitKey = new java.math.BigDecimal(String.valueOf(weight * 0.01)).setScale(2, java.math.BigDecimal.ROUND_HALF_UP).toString();
                unitName = "kg";
                break;
            case 0x01:
                // lb rounds the kg value to one decimal first, then multiplies by 2.20462262185
                // and cuts to one decimal, so 6550 gives 65.5 and then 144.4.
                double v = new java.math.BigDecimal(String.valueOf(weight * 0.01)).setScale(1, java.math.BigDecimal.ROUND_HALF_UP).doubleValue();
                unitKey = new java.math.BigDecimal(String.valueOf(v * 2.20462262185 )).setScale(1, java.math.BigDecimal.ROUND_DOWN).toString();
                unitName = "lb";
                break;
            case 0x02:
                // 磅
                BigDecimal pound = new java.math.BigDecimal(String.valueOf(weight*0.01)).setScale(1, java.math.BigDecimal.ROUND_HALF_UP);
                BigDecimal poundValue = new java.math.BigDecimal(String.valueOf(pound.doubleValue() * 2.20462262185)).setScale(1, java.math.BigDecimal.ROUND_DOWN);
                // st:lb splits that pound value by 14: 144.4 gives 10 stone with a remainder of
                // 4.4, shown as 10:4.4.
                BigDecimal[] bigDecimals = poundValue.divideAndRemainder(new java.math.BigDecimal(14));
                BigDecimal remainder = bigDecimals[1];
                BigDecimal bigDecimal1 = new java.math.BigDecimal(remainder.doubleValue()).setScale(1, java.math.BigDecimal.ROUND_HALF_UP);
                unitKey =(int)(poundValue.doubleValue()/14)+":"  +   bigDecimal1.doubleValue();
                unitName = "st:lb";
                break;
            case 3:
                // Twice the kg value with two decimals, so 6550 gives 131.00.
                unitKey = new java.math.BigDecimal(String.valueOf(2 * weight * 0.01)).setScale(2, java.math.BigDecimal.ROUND_HALF_UP).toString();
                unitName = "斤";
                break;
            case 4:
                // 取整
                unitKey =String.format("%.0f",weight);
                unitName = "g";
                break;
            case 5:
                // lb:oz takes ounces rounded to one decimal, multiplies by 0.0625 to get pounds,
                // and turns the decimal part times 16 back into ounces. 1000 gives 35.3 oz, then
                // 2.20625, then 2:3.3.
                pound = new java.math.BigDecimal(String.valueOf(weight / 28.34952)).setScale(1, java.math.BigDecimal.ROUND_HALF_UP);
                pound = pound.multiply(new BigDecimal(0.0625));
                String str = String.valueOf(pound);
                String[] split1 = str.split("\\.");
                String tmp2 = String.valueOf(Double.parseDouble("0." + split1[1]) * 16);
                unitKey = ( split1[0]+":"+tmp2);
                unitName = "lb:oz";
                break;
            case 6:
                // Rounding mode 4 is ROUND_HALF_UP, so 1000 times 0.03527 gives 35.3.
                unitKey = new BigDecimal(String.valueOf(0.03527 * weight)).setScale(1, 4).toString();
                unitName = "oz";
                break;
            case 7:
                unitKey = String.format("%.0f",weight);
                unitName = "ml(water)";
                break;
            case 8:
                //比重
                double  density = 1.03;
                // Divides by the density and rounds to a whole number, so 1030 gives 1000.
                unitKey = new BigDecimal(String.valueOf(weight / density)).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
                unitName = "ml(milk)";
                break;
            case 9:
                // The 10000 factors cancel, leaving weight times 0.035273962 with one decimal,
                // rounded half-up.
                unitKey = new BigDecimal(String.valueOf(10000 * weight * 0.035273962 / 10000)).setScale(1, 4).toString();
                unitName = "fl oz(water)";
                break;
            case 10:
                // 1000 gives 1000 times 22446/65536, about 342.5, then 34.25, shown as 34.2.
                unitKey = new BigDecimal(String.valueOf(weight * 22446.0 / 65536.0 / 10)).setScale(1, 4).toString();
                unitName = "fl oz(milk)";
                break;
            case 11:
                 pound = new java.math.BigDecimal(String.valueOf(weight * 0.01)).setScale(1, java.math.BigDecimal.ROUND_HALF_UP);
                 // st takes the kg value to one decimal, multiplies by 0.157473 and cuts to two
                 // decimals, since mode 1 is ROUND_DOWN, so 65.5 gives 10.31.
                 v = new java.math.BigDecimal(pound.doubleValue() * 0.157473).setScale(2, 1).doubleValue();
                unitKey = new java.math.BigDecimal(String.valueOf(v)).setScale(2, java.math.BigDecimal.ROUND_DOWN).toString();
                unitName = "st";
                break;
            default:
                unitName = "g";
                break;
        }
        // weightG always uses the raw weight times scale(sca) with one decimal and a dot from
        // Locale.US, whatever the unit byte. Raw 1234 gives 1234.0 after 0xCA and 12340.0
        // otherwise, while weight holds the converted unit text.
        detectionData.setWeightG(setResut(String.format(Locale.US, "%.1f",weight*scale(sca)),"g"));
        detectionData.setWeight(setResut(unitKey,unitName));
    }
}
