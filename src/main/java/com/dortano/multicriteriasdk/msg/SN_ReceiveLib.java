package com.dortano.multicriteriasdk.msg;

import com.dortano.multicriteriasdk.blebooth.DeviceAdapter;

import java.math.BigDecimal;

/**
 * Rebuilds "SN" frames from single bytes:
 * 53 4E | LEN | machine code (2) | command | data | checksum, where LEN counts the bytes after it
 * and the checksum is the low byte of the sum of LEN through data. Each whole frame goes to the
 * adapter's processReceivedCommand as the frame without the 53 4E header, and the raw frame. A
 * frame whose checksum is wrong is dropped, unless the check is turned off.
 * <p>
 * Also holds the number helpers that read a reading from a frame's high and low byte.
 */
public class SN_ReceiveLib {
    private static final int HEAD_1 = 0x53;
    private static final int HEAD_2 = 0x4E;

    private final DeviceAdapter<?> adapter;
    private byte[] frame;
    private int count;
    /**
     * 0 waits for 53, 1 for 4E, 2 for the length, 3 reads the rest of the frame.
     */
    private int state;

    public SN_ReceiveLib(DeviceAdapter<?> adapter) {
        this.adapter = adapter;
    }

    public void receiveParseByte(byte b) {
        receiveParseByte(b, true);
    }

    /**
     * @param checkSum false hands on frames whatever their checksum
     */
    public void receiveParseByte(byte b, boolean checkSum) {
        int value = b & 0xFF;
        switch (state) {
            case 0:
                if (value == HEAD_1) {
                    state = 1;
                }
                break;
            case 1:
                state = value == HEAD_2 ? 2 : value == HEAD_1 ? 1 : 0;
                break;
            case 2:
                if (value < 2) {
                    state = value == HEAD_1 ? 1 : 0;
                    break;
                }
                frame = new byte[value + 1];
                frame[0] = b;
                count = 1;
                state = 3;
                break;
            default:
                frame[count++] = b;
                if (count == frame.length) {
                    state = 0;
                    byte[] whole = frame;
                    if (!checkSum || sum(whole, whole.length - 1) == whole[whole.length - 1]) {
                        byte[] raw = new byte[whole.length + 2];
                        raw[0] = (byte) HEAD_1;
                        raw[1] = (byte) HEAD_2;
                        System.arraycopy(whole, 0, raw, 2, whole.length);
                        adapter.processReceivedCommand(whole, raw);
                    }
                }
                break;
        }
    }

    private static byte sum(byte[] bytes, int len) {
        int sum = 0;
        for (int i = 0; i < len; i++) {
            sum += bytes[i];
        }
        return (byte) sum;
    }

    /**
     * The 16-bit value high:low in tenths, so 0x01 0x38 gives 31.2.
     */
    public static float getFloatResult(int high, int low) {
        return getIntResult(high, low) / 10f;
    }

    /**
     * The 16-bit value high:low in hundredths.
     */
    public static float getFloat100Result(int high, int low) {
        return getIntResult(high, low) / 100f;
    }

    /**
     * The 16-bit value high:low; signed bytes are read as 0..255.
     */
    public static int getIntResult(int high, int low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /**
     * The 16-bit value high:low with its decimal point digit places from the right: 333 with 1
     * digit gives "33.3", 600 with 0 digits gives "600".
     */
    public static String getFloatResultByDigit(int high, int low, int digit) {
        return BigDecimal.valueOf(getIntResult(high, low), digit).toPlainString();
    }
}
