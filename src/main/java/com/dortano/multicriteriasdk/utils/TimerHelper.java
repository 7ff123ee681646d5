package com.dortano.multicriteriasdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Test times travel as text in one format, "yyyy-MM-dd HH:mm:ss" in the default time zone, so
 * every producer's text can be read back by stampToLong.
 */
public class TimerHelper {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }

    public static String getNowSystemTimeToSecond() {
        return longToStamp(System.currentTimeMillis());
    }

    /**
     * year is the full year, for example 2024.
     */
    public static String getStartDate(int year, int month, int day, int hour, int minute, int second) {
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
    }

    /**
     * Reads text in the getStartDate format. Other text throws IllegalArgumentException.
     */
    public static long stampToLong(String stamp) {
        try {
            return format(PATTERN).parse(stamp).getTime();
        } catch (ParseException | NullPointerException e) {
            throw new IllegalArgumentException("not a test time: " + stamp, e);
        }
    }

    public static String longToStamp(long millis) {
        return format(PATTERN).format(new Date(millis));
    }

    public static String getNowSystemTimeHHMMSS(long millis) {
        return format("HH:mm:ss").format(new Date(millis));
    }

    /**
     * The device clock payload: one byte each for years since 2000, month, day, hour, minute and
     * second, as hex text.
     */
    public static String getTimeCmd(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return ByteUtil.intToHex(calendar.get(Calendar.YEAR) - 2000)
                + ByteUtil.intToHex(calendar.get(Calendar.MONTH) + 1)
                + ByteUtil.intToHex(calendar.get(Calendar.DAY_OF_MONTH))
                + ByteUtil.intToHex(calendar.get(Calendar.HOUR_OF_DAY))
                + ByteUtil.intToHex(calendar.get(Calendar.MINUTE))
                + ByteUtil.intToHex(calendar.get(Calendar.SECOND));
    }

    /**
     * Six BCD bytes yy MM dd HH mm ss, as the device is set with them, to the test-time text.
     */
    public static String getTime(byte[] bcd) {
        String digits = ByteUtil.bytes2HexString(bcd);
        return getStartDate(2000 + Integer.parseInt(digits.substring(0, 2)), Integer.parseInt(digits.substring(2, 4)),
                Integer.parseInt(digits.substring(4, 6)), Integer.parseInt(digits.substring(6, 8)),
                Integer.parseInt(digits.substring(8, 10)), Integer.parseInt(digits.substring(10, 12)));
    }
}
