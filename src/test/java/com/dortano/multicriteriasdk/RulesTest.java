/*
 * Pins down the SDK's static conversion helpers with no Android runtime. They cover two-byte
 * readings scaled to floats or formatted text, hex text to bytes and back, the checksum, and time
 * text and device time codes.
 */
package com.dortano.multicriteriasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.dortano.multicriteriasdk.msg.SN_ReceiveLib;
import com.dortano.multicriteriasdk.utils.ByteUtil;
import com.dortano.multicriteriasdk.utils.TimerHelper;

import org.junit.Test;

/**
 * The number, hex and time rules the device protocols rest on.
 */
public class RulesTest {

    @Test
    public void readingsComeFromTheHighAndLowByte() {
        // High and low bytes form 0x0138 = 312, which getFloatResult scales by a tenth to 31.2;
        // getFloat100Result turns 0x0032 = 50 into 0.5; getIntResult keeps 0x8100 whole and
        // positive although 0x81 is a negative byte.
        assertEquals(31.2f, SN_ReceiveLib.getFloatResult(0x01, 0x38), 0.0001f);
        assertEquals(0.5f, SN_ReceiveLib.getFloat100Result(0x00, 0x32), 0.0001f);
        assertEquals(0x8100, SN_ReceiveLib.getIntResult((byte) 0x81, 0x00));
        // the limits the lipid meter compares as text
        assertEquals("33.3", SN_ReceiveLib.getFloatResultByDigit(0x01, 0x4D, 1));
        // The digit count sets the decimals: 0x014D = 333 gives 33.3 with one, 0x0258 = 600 gives
        // 600 with none, 0x0005 gives 0.05 with two.
        assertEquals("600", SN_ReceiveLib.getFloatResultByDigit(0x02, 0x58, 0));
        assertEquals("0.05", SN_ReceiveLib.getFloatResultByDigit(0x00, 0x05, 2));
    }

    @Test
    public void hexTextKeepsItsCaseAndWidth() {
        assertEquals("04", ByteUtil.intToHex(4));
        assertEquals("0134", ByteUtil.intToHex(0x134));
        // intToHex pads to an even width (4 to 04, 0x134 to 0134); bytes2HexString writes upper
        // case and bytesToHexString lower case whatever the input's case, and null gives an empty
        // string.
        assertEquals("534E0AFF", ByteUtil.bytes2HexString(ByteUtil.hexString2Bytes("534e0aff")));
        assertEquals("534e0aff", ByteUtil.bytesToHexString(ByteUtil.hexString2Bytes("534E0AFF")));
        assertEquals("", ByteUtil.bytes2HexString(null));
        // byteToBit lists bits from the most significant; checkSum is the low byte of the sum,
        // 0x04 + 0xB0 + 0xA1 = 0x155 giving 0x55; unsignedBytesToInt takes its first argument as
        // the low byte.
        assertEquals("10000101", ByteUtil.byteToBit((byte) 0x85));
        assertEquals((byte) 0x55, ByteUtil.checkSum(ByteUtil.hexString2Bytes("04B0A1"), 0, 3));
        assertEquals(0x0102, ByteUtil.unsignedBytesToInt((byte) 0x02, (byte) 0x01));
    }

    @Test
    public void testTimesReadBackAndEncodeForTheDevice() {
        // getStartDate takes a one-based month, and stampToLong and longToStamp round-trip the
        // yyyy-MM-dd HH:mm:ss text exactly.
        String text = TimerHelper.getStartDate(2024, 3, 5, 14, 7, 9);
        assertEquals("2024-03-05 14:07:09", text);
        long millis = TimerHelper.stampToLong(text);
        assertEquals(text, TimerHelper.longToStamp(millis));
        assertEquals("14:07:09", TimerHelper.getNowSystemTimeHHMMSS(millis));
        // getTimeCmd writes each field as one binary byte, the year as its last two digits (0x18 =
        // 24, 0x0E = 14), while getTime reads each byte's two hex digits as the decimal field.
        assertEquals("1803050E0709", TimerHelper.getTimeCmd(millis));
        assertEquals(text, TimerHelper.getTime(ByteUtil.hexString2Bytes("240305140709")));
        // Text in another layout is refused with IllegalArgumentException rather than parsed
        // loosely.
        assertThrows(IllegalArgumentException.class, () -> TimerHelper.stampToLong("03-05-2024 14:07"));
    }
}
