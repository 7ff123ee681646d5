/*
 * Drives each supported meter end to end: a device record with a protocol code, MAC and machine
 * code is connected, raw notification bytes are pushed through it, and the reading that reaches
 * the recorder is parsed as JSON and checked field by field. Every reading goes through the send
 * helper. It counts the recorder's readings before sending and waits until the count grows, so a
 * test can send again on the same connection and still see only the newest reading. The later
 * tests cover the label printer, which is written to rather than read from, a machine code that
 * does not match, frames split or corrupted across notifications, and a protocol code the SDK does
 * not know.
 */
package com.dortano.multicriteriasdk.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.clj.fastble.StandInDevice;
import com.dortano.multicriteriasdk.MulticriteriaSDKManager;
import com.dortano.multicriteriasdk.SdkTestSupport;
import com.dortano.multicriteriasdk.bean.BaseDetectionData;
import com.dortano.multicriteriasdk.entity.DeviceDetectionState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SnPrintInfo;
import com.dortano.multicriteriasdk.enumtype.DataStatus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * Each protocol code's meter, connected through startConnect, sends frames built by its protocol
 * and the reading reaches SnCallBack.onDataComing.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceProtocolTest extends SdkTestSupport {
    /**
     * One address serves every test. The printer and unknown-code tests look up the recorder's
     * connection state by this key.
     */
    static final String MAC = "00:11:22:33:44:55";

    /**
     * Connects a new device for a single reading. Tests that need several readings or the bytes
     * written back keep the connected device and call send directly.
     */
    private JSONObject reading(String code, String machineCode, byte[]... notifications) throws Exception {
        StandInDevice meter = connect(device(code, MAC, machineCode));
        return send(meter, notifications);
    }

    private JSONObject send(StandInDevice meter, byte[]... notifications) throws Exception {
        // The count is taken before anything is sent, so a reading left from an earlier send on
        // the same connection cannot satisfy the wait.
        int before = recorder.data.size();
        for (byte[] notification : notifications) {
            meter.send(notification);
        }
        await("a reading", () -> recorder.data.size() > before);
        // Only the newest reading is returned. When several notifications each yield a reading,
        // the earlier ones stay in recorder.data.
        BaseDetectionData data = recorder.data.get(recorder.data.size() - 1);
        // A reading with no data gives an empty object, so a later field lookup fails with a JSON
        // error rather than a null pointer. Otherwise the status code is copied in under "code",
        // so it can be asserted together with the parsed fields.
        return data.getData() == null ? new JSONObject() : new JSONObject(data.getData()).put("code", data.getCode());
    }

    /**
     * Each measured item sits under result, keyed by its item name such as GLU, with its own value
     * and unit strings.
     */
    private static JSONObject value(JSONObject reading, String key) throws Exception {
        return reading.getJSONObject("result").getJSONObject(key);
    }

    /**
     * Shared check for a real-time glucose reading. testTime is compared as text, so the exact
     * format each protocol produces is part of the check.
     */
    private static void assertGlucose(JSONObject reading, String value, String unit, String testTime) throws Exception {
        assertEquals(DataStatus.REALTIMESTATUS.getCode(), reading.getString("code"));
        assertEquals("bloodGlucose", reading.getString("type"));
        assertEquals(value, value(reading, "GLU").getString("value"));
        assertEquals(unit, value(reading, "GLU").getString("unit"));
        assertEquals(testTime, reading.getString("testTime"));
    }

    @Test
    public void multiFunctionMeterReportsGlucose() throws Exception {
        // type 0 GLU, raw 0x0038 with one decimal, unit 0 (mmol/L), hematocrit 0x2D
        JSONObject reading = reading(SNDevice.DEVICE_SINO_STANDARD_BLE_01, "2000",
                snFrame("2000 04 0001 180305 0E0709 00000000 00 00 00 0038 10 00 00 2D 00 05"));
        // The time bytes 18 03 05 0E 07 09 read as 24, 3, 5, 14, 7 and 9, giving 2024-03-05
        // 14:07:09. The value 0x0038 is 56, which is 5.6 with one decimal, and hematocrit 0x2D is
        // 45.
        assertGlucose(reading, "5.6", "mmol/L", "2024-03-05 14:07:09");
        assertEquals("血糖", reading.getString("sampleType"));
        assertEquals("45", reading.getString("hematocrit"));
    }

    @Test
    public void wlOneReportsGlucose() throws Exception {
        // This frame carries only hour and minute (0E 07), so the seconds come out as 00.
        assertGlucose(reading(SNDevice.DEVICE_WL_BLE, "0004", snFrame("0004 04 180305 0E07 0038")),
                "5.6", "mmol/L", "2024-03-05 14:07:00");
    }

    @Test
    public void goldAqReportsGlucoseAndItsLowText() throws Exception {
        StandInDevice meter = connect(device(SNDevice.DEVICE_GOLD_AQ_BLE, MAC, "0001"));
        JSONObject reading = send(meter, snFrame("0001 04 180305 0E07 0038 00 012C"));
        assertGlucose(reading, "5.6", "mmol/L", "2024-03-05 14:07:00");
        // 0x012C is 300, which is reported as a temperature of 30.0.
        assertEquals("30.0", reading.getString("temperature"));
        // 0.9 mmol/L is below the range
        assertEquals("LO", value(send(meter, snFrame("0001 04 180305 0E07 0009 00 012C")), "GLU").getString("value"));
        // command 02: out of range high, then test error 3
        assertEquals("HI", value(send(meter, snFrame("0001 02 01 01")), "GLU").getString("value"));
        // The message is read from the recorder because send keeps only the data and the status
        // code.
        assertEquals("Result above the measuring range", recorder.data.get(recorder.data.size() - 1).getMsg());
        JSONObject error = send(meter, snFrame("0001 02 00 03"));
        // Error 03 comes back as an error status with code E-3 instead of a GLU value.
        assertEquals(DataStatus.ERRORSTAYUS.getCode(), error.getString("code"));
        assertEquals("E-3", error.getString("errorCode"));
    }

    @Test
    public void goldAqAirReportsGlucoseInBothUnits() throws Exception {
        StandInDevice meter = connect(device(SNDevice.DEVICE_GOLD_AQ_AIR_BLE, MAC, "001C"));
        assertGlucose(send(meter, snFrame("001C 04 180305 0E0709 000000 0038 10 00 00 00")),
                "5.6", "mmol/L", "2024-03-05 14:07:09");
        // unit 1: 101 mg/dL with no decimals
        assertEquals("mg/dL", value(send(meter, snFrame("001C 04 180305 0E0709 000000 0065 00 01 00 00")), "GLU").getString("unit"));
    }

    @Test
    public void jinWenAirIsServedByTheGoldAqAirProtocol() throws Exception {
        // The same machine code 001C and the same frame as the AQ Air test give the same reading
        // under a different protocol code.
        assertGlucose(reading(SNDevice.DEVICE_JIN_WEN_AIR_BLE, "001C", snFrame("001C 04 180305 0E0709 000000 0038 10 00 00 00")),
                "5.6", "mmol/L", "2024-03-05 14:07:09");
    }

    @Test
    public void safeAqAirReportsGlucose() throws Exception {
        StandInDevice meter = connect(device(SNDevice.DEVICE_AQ_AIR_BLE, MAC, "0012"));
        JSONObject reading = send(meter, snFrame("0012 04 180305 0E0709 0038 00 012C 000000"));
        assertGlucose(reading, "5.6", "mmol/L", "2024-03-05 14:07:09");
        assertEquals("30.0", reading.getString("temperature"));
        // the sample type is the record's byte after the value, not the frame's: minute 1 is blood
        assertEquals("血糖", send(meter, snFrame("0012 04 180305 0E0109 0038 00 012C 000000")).getString("sampleType"));
        // Changing the byte after the value from 00 to 01 turns the sample type into control
        // solution. The frame before it kept 00 but changed the minute, and it stayed blood.
        assertEquals("血糖质控液", send(meter, snFrame("0012 04 180305 0E0709 0038 01 012C 000000")).getString("sampleType"));
    }

    @Test
    public void trueMetrixAirReportsGlucoseAndAcknowledges() throws Exception {
        StandInDevice meter = connect(device(SNDevice.DEVICE_TRUE_METRIX_AIR_BLE, MAC, "0001"));
        // The writes so far are counted, so the acknowledgement is taken as the first write after
        // this reading.
        int writes = meter.written().size();
        assertGlucose(send(meter, snFrame("0001 04 180305 0E0709 000000 0040 00 00 00 10")),
                "6.4", "mmol/L", "2024-03-05 14:07:09");
        String ack = hex(meter.written().get(writes));
        // the test time and 0001 echoed back as command 04
        assertEquals(hex(snFrame("0001 04 180305 0E0709 0001")), ack);
        // the sample type is the low nibble of the byte whose high nibble is the digit
        assertEquals("血糖", send(meter, snFrame("0001 04 180305 0E0709 000000 0039 00 00 00 10")).getString("sampleType"));
        // Low nibble 1 gives control solution, where 0x10 gave blood.
        assertEquals("血糖质控液", send(meter, snFrame("0001 04 180305 0E0709 000000 0040 00 00 00 11")).getString("sampleType"));
        // a stored record: total 2, this one 1
        assertEquals("血糖质控液", send(meter, snFrame("0001 05 0000 0002 0001 180305 0E0709 0040 11 00 00")).getString("sampleType"));
    }

    @Test
    public void ug11ReportsGlucoseAndUricAcid() throws Exception {
        StandInDevice meter = connect(device(SNDevice.DEVICE_UG_11_BLE, MAC, "0001"));
        // The bytes 0000 after the time and the 00 select glucose here. With 0001 in the same
        // place, the next frame is read as uric acid.
        assertGlucose(send(meter, snFrame("0001 04 180305 0E0709 00 0000 0038 00 00")),
                "5.6", "mmol/L", "2024-03-05 14:07:09");
        // project 1 uric acid, 35.2 in tenths, unit 2 μmol/L
        JSONObject uricAcid = send(meter, snFrame("0001 04 180305 0E0709 00 0001 0160 00 02"));
        assertEquals("UA", uricAcid.getString("type"));
        assertEquals("352.0", value(uricAcid, "UA").getString("value"));
        assertEquals("μmol/L", value(uricAcid, "UA").getString("unit"));
    }

    @Test
    public void eakaReportsGlucoseKetoneAndUricAcid() throws Exception {
        StandInDevice meter = connect(device(SNDevice.DEVICE_EA_KA_BLE, MAC, "0001"));
        // In command 08 frames, the two bytes after the command name the item. As the assertions
        // show, 0001 is glucose, 0003 is ketone and 0005 is uric acid. These frames give minutes
        // only, so the seconds are 00.
        assertGlucose(send(meter, snFrame("0001 08 0001 0000 180305 0E07 0038 000000")),
                "5.6", "mmol/L", "2024-03-05 14:07:00");
        JSONObject ketone = send(meter, snFrame("0001 08 0003 0000 180305 0E07 0032 000000"));
        assertEquals("KET", ketone.getString("type"));
        // 0x0032 is 50, which is shown as 0.5.
        assertEquals("0.5", value(ketone, "KET").getString("value"));
        JSONObject uricAcid = send(meter, snFrame("0001 08 0005 0000 180305 0E07 0190 000000"));
        // 0x0190 is 400. The trailing .0 is stripped, so both 400 and 400.0 pass.
        assertEquals("400", value(uricAcid, "UA").getString("value").replace(".0", ""));
    }

    @Test
    public void slxReportsGlucoseAndStoredResults() throws Exception {
        StandInDevice meter = connect(device(SNDevice.DEVICE_SLX_120_BLE, MAC, "0001"));
        // one item: index 0 (glucose), 0x0038 with one decimal, unit 0, flag 3 (normal)
        assertGlucose(send(meter, snFrame("0001 04 180305 0E0709 01 0000 0038 10 00 0000 C0 00")),
                "5.6", "mmol/L", "2024-03-05 14:07:09");
        // The same record sent under command 0E is reported with the stored-data status instead of
        // the real-time one.
        JSONObject stored = send(meter, snFrame("0001 0E 180305 0E0709 01 0000 0038 10 00 0000 C0 00"));
        assertEquals(DataStatus.RETROACTIVEDAA.getCode(), stored.getString("code"));
    }

    @Test
    public void cardioChekReportsGlucoseFromItsTextRecord() throws Exception {
        // No machine code is given for this meter, as for the oximeter, pressure monitor, scale
        // and thermometer below. The record is plain ASCII text, not a framed binary message.
        StandInDevice meter = connect(device(SNDevice.DEVICE_CARDIO_CHEK_BLE, MAC, null));
        byte[] record = "000040\"A\"B\"C\"D\"03 05 2024\"E\"F\" 14\"07\"x\"x\"x\"x\"x\"x\"x\"x\"5.6 mmol/L\"GLUCOSE\nP1"
                .getBytes(StandardCharsets.US_ASCII);
        byte[] first = java.util.Arrays.copyOfRange(record, 0, 20);
        // The record is cut after byte 20, inside the quoted date, so a reading can only appear if
        // both notifications are joined first.
        byte[] second = java.util.Arrays.copyOfRange(record, 20, record.length);
        JSONObject reading = send(meter, first, second);
        // The time keeps the meter's own month-day-year text with no seconds, not the yyyy-MM-dd
        // form the binary meters produce.
        assertGlucose(reading, "5.6", "mmol/L", "03-05-2024 14:07");
    }

    @Test
    public void pch50ReportsHbA1cInBothUnits() throws Exception {
        StandInDevice meter = connect(device(SNDevice.DEVICE_PCH_50_BLE, MAC, "0029"));
        // Here the date bytes read as decimal digits (24 03 05 14 07 09), unlike the 18 and 0E of
        // the other meters. The value 0x0030 is 48, which is reported in mmol/mol.
        JSONObject ifcc = send(meter, snFrame("0029 04 240305 140709 00 0113 0030 00 00"));
        assertEquals("HbA1c", ifcc.getString("type"));
        assertEquals("48.0", value(ifcc, "HbA1c").getString("value"));
        assertEquals("mmol/mol", value(ifcc, "HbA1c").getString("unit"));
        assertEquals("2024-03-05 14:07:09", ifcc.getString("testTime"));
        // Only the value and the last two bytes differ from the frame above. With 10 08, the value
        // 0x0038 is read as 5.6 in percent.
        JSONObject ngsp = send(meter, snFrame("0029 04 240305 140709 00 0113 0038 10 08"));
        assertEquals("5.6", value(ngsp, "HbA1c").getString("value"));
        assertEquals("%", value(ngsp, "HbA1c").getString("unit"));
    }

    @Test
    public void pch100ReportsHbA1c() throws Exception {
        // Item 0007 in a command 08 frame is read as HbA1c in percent, with the minutes-only time
        // giving 00 seconds.
        JSONObject reading = reading(SNDevice.DEVICE_PCH_100_BLE, "0001", snFrame("0001 08 0007 0000 180305 0E07 0038 012C FF"));
        assertEquals("HbA1c", reading.getString("type"));
        assertEquals("5.6", value(reading, "HbA1c").getString("value"));
        assertEquals("%", value(reading, "HbA1c").getString("unit"));
        assertEquals("2024-03-05 14:07:00", reading.getString("testTime"));
    }

    @Test
    public void oximeterReportsSpO2AndPulse() throws Exception {
        // This bare notification is not built by snFrame. 0x62 is 98 for SpO2 and 0x48 is 72 for
        // the pulse.
        JSONObject reading = reading(SNDevice.DEVICE_CMS5D_OXIMETER_BLE, null, hex("EB 01 00 48 62"));
        assertEquals("98", value(reading, "SPO2").getString("value"));
        assertEquals("72", value(reading, "P").getString("value"));
    }

    @Test
    public void bloodPressureMonitorReportsAcrossThreeNotifications() throws Exception {
        // The pressures and pulse come in the first notification (0x78 is 120, 0x50 is 80, 0x48 is
        // 72), the date 18 03 05 in the second and the time 0E 07 in the third. send starts
        // waiting only after all three are sent.
        JSONObject reading = reading(SNDevice.DEVICE_ONE_TEST_BPG_BLE, null,
                hex("08 0B B8 00 78 50 48 DB"), hex("07 0B BD 18 03 05 EF"), hex("06 0B BE 0E 07 E4"));
        assertEquals("120", value(reading, "BloodMeasureHigh").getString("value"));
        assertEquals("mmHg", value(reading, "BloodMeasureHigh").getString("unit"));
        assertEquals("80", value(reading, "BloodMeasureLow").getString("value"));
        assertEquals("72", value(reading, "P").getString("value"));
        assertEquals("2024-03-05 14:07:00", reading.getString("testTime"));
    }

    @Test
    public void bodyScaleReportsAStableWeight() throws Exception {
        // weight 0x1996 = 6550 (65.50 kg), resistance 0x004E20 = 20000, unit 0, stable
        StandInDevice scale = connect(device(SNDevice.DEVICE_SINO_BODY_SCALE_BLE, MAC, null));
        JSONObject reading = send(scale, hex("CF 00 00 96 19 20 4E 00 00 00 00"));
        assertEquals(DataStatus.REALTIMESTATUS.getCode(), reading.getString("code"));
        assertEquals("65.50", value(reading, "weight").getString("value"));
        assertEquals("kg", value(reading, "weight").getString("unit"));
        // The next frame starts a new measurement, so the 20000 seen here must not carry over into
        // it.
        assertEquals("20000", value(reading, "resistance").getString("value"));
        // a new measurement whose frames carry no resistance yet
        assertEquals("0", value(send(scale, hex("CA 00 00 96 19 00 00 00 00 00 00")), "resistance").getString("value"));
    }

    @Test
    public void thermometerReportsTemperature() throws Exception {
        // The temperature is parsed from ASCII text rather than from a binary frame.
        JSONObject reading = reading(SNDevice.DEVICE_AET_EXERGEN_BLE, null, "DT41365".getBytes(StandardCharsets.US_ASCII));
        assertEquals("T", reading.getString("type"));
        assertEquals("36.5", value(reading, "T").getString("value"));
    }

    @Test
    public void labelPrinterPrintsTheLabelAndReportsWhetherItPrinted() {
        // The printer is written to rather than read from. exeCmd turns the SnPrintInfo into label
        // commands, and the outcome comes back to the recorder as a reading with a message.
        SNDevice printer = device(SNDevice.DEVICE_GPRINTER_PRINTER_BLE, MAC, null);
        StandInDevice standIn = connect(printer);
        SnPrintInfo info = new SnPrintInfo();
        info.setPrintTitle("Dortano");
        info.setPrintContent("Report");
        info.setTestValue("14.5");
        info.setTestUnit("g/dL");
        info.setTestTime("Test Time: 14:07:00");
        info.setSlogan("Thanks");
        MulticriteriaSDKManager.exeCmd(printer, (Object) info);
        BaseDetectionData result = recorder.awaitData();
        assertEquals(DataStatus.REALTIMESTATUS.getCode(), result.getCode());
        assertEquals("Print successful", result.getMsg());
        // Only the last write is checked, so the text and PRINT commands asserted below must all
        // arrive in that single write.
        String label = new String(standIn.written().get(standIn.written().size() - 1), StandardCharsets.US_ASCII);
        assertTrue(label, label.contains("TEXT 100,230,\"TSS24.BF2\",0,3,3,\"14.5\""));
        assertTrue(label, label.contains("PRINT 1,1"));

        // Once the device leaves range and the recorder's state for the MAC falls to 0, a second
        // print must report an error status.
        standIn.takeAway();
        await("disconnection", () -> recorder.lastState(MAC) == 0);
        MulticriteriaSDKManager.exeCmd(printer, (Object) info);
        assertEquals(DataStatus.ERRORSTAYUS.getCode(), recorder.awaitData().getCode());
    }

    @Test
    public void aMachineCodeOtherThanTheDevicesIsReportedAndNotParsed() throws Exception {
        StandInDevice meter = connect(device(SNDevice.DEVICE_UG_11_BLE, MAC, "0001"));
        // Machine code 0002 differs from the device's 0001, so the SDK reports a type error
        // instead of a reading.
        meter.send(snFrame("0002 04 180305 0E0709 00 0000 0038 00 00"));
        await("type error", () -> recorder.detections.contains(DeviceDetectionState.DetectionStateEnum.DEVICE_TEPY_ERROR));
        // The pause gives a wrongly parsed reading time to arrive before the test checks that none
        // did.
        idle(300);
        assertTrue(recorder.data.isEmpty());
    }

    @Test
    public void framesSplitOverNotificationsAreRebuiltAndBadChecksumsDropped() throws Exception {
        StandInDevice meter = connect(device(SNDevice.DEVICE_GOLD_AQ_BLE, MAC, "0001"));
        byte[] frame = snFrame("0001 04 180305 0E07 0038 00 012C");
        byte[] corrupt = snFrame("0001 04 180305 0E07 0099 00 012C");
        // A different value with its last byte raised gives a frame whose checksum no longer
        // matches.
        corrupt[corrupt.length - 1]++;
        meter.send(corrupt);
        // Two loose bytes come between the corrupt frame and the good one.
        meter.send(hex("00 53"));
        // The good frame then arrives in three pieces, split after byte 5 and after byte 9.
        meter.send(java.util.Arrays.copyOfRange(frame, 0, 5));
        meter.send(java.util.Arrays.copyOfRange(frame, 5, 9));
        JSONObject reading = send(meter, java.util.Arrays.copyOfRange(frame, 9, frame.length));
        assertEquals("5.6", value(reading, "GLU").getString("value"));
        // Exactly one reading shows that the corrupt frame and the loose bytes produced none.
        assertEquals(1, recorder.data.size());
    }

    @Test
    public void aCodeWithNoAdapterConnectsNothing() {
        // A device is in range at this MAC, so only the unknown protocol code can keep it from
        // being subscribed.
        StandInDevice standIn = StandInDevice.inRange(MAC, "X");
        MulticriteriaSDKManager.startConnect(java.util.Collections.singletonList(device("unknown_ble", MAC, null)), false, recorder);
        idle(1500);
        assertFalse(standIn.isSubscribed());
        // The test expects -1 here, not the 0 that a disconnection leaves in the printer test.
        assertEquals(-1, recorder.lastState(MAC));
    }
}
