package com.dortano.multicriteriasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.clj.fastble.StandInDevice;
import com.dortano.multicriteriasdk.entity.DeviceDetectionState.DetectionStateEnum;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.enumtype.DataStatus;
import com.dortano.multicriteriasdk.utils.TimerHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * MulticriteriaSDKManager's calls beyond startConnect: device commands, scanning and the life
 * cycle, against the stand-in devices.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest extends SdkTestSupport {
    /**
     * MAC is the device under test; OTHER is a second address for a device the SDK must skip,
     * filter out or join later.
     */
    static final String MAC = "00:11:22:33:44:66";
    static final String OTHER = "00:11:22:33:44:77";

    /**
     * Waits for the next write to the device and returns it as hex.
     */
    static String nextWrite(StandInDevice device, int index) {
        await("write " + index, () -> device.written().size() > index);
        return hex(device.written().get(index));
    }

    /**
     * Puts a device in range under a name that the system also reports for it.
     */
    static StandInDevice named(String mac, String name) {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).setName(name);
        return StandInDevice.inRange(mac, name);
    }

    @Test
    public void multiFunctionMeterCommandsAndItsAnswers() throws Exception {
        SNDevice meter = device(SNDevice.DEVICE_SINO_STANDARD_BLE_01, MAC, "2000");
        StandInDevice device = connect(meter);
        // preDo asks for the device clock
        assertEquals(hex(snFrame("2000 0C 0000")), nextWrite(device, 0));
        // Later writes are counted from here, each n++ moving on to the frame the next call must
        // produce.
        int n = device.written().size();

        long time = TimerHelper.stampToLong("2024-03-05 14:07:09");
        // setDeviceTime encodes the time as getTimeCmd does, command 06 with the six bytes
        // 1803050E0709.
        MulticriteriaSDKManager.setDeviceTime(meter, time);
        assertEquals(hex(snFrame("2000 06 1803050E0709")), nextWrite(device, n++));
        // getHistoryOrderNumber and getSerialNumber both send command 0501, differing only in the
        // three data bytes; clearHistoryData sends FFFF00 without a type and 000001 with one.
        MulticriteriaSDKManager.getHistoryOrderNumber(meter, "0005");
        assertEquals(hex(snFrame("2000 0501 000100")), nextWrite(device, n++));
        MulticriteriaSDKManager.getSerialNumber(meter, null);
        assertEquals(hex(snFrame("2000 0501 000000")), nextWrite(device, n++));
        MulticriteriaSDKManager.clearHistoryData(meter);
        assertEquals(hex(snFrame("2000 08 FFFF00")), nextWrite(device, n++));
        MulticriteriaSDKManager.clearHistoryData(meter, "0002");
        assertEquals(hex(snFrame("2000 08 000001")), nextWrite(device, n++));
        // exeCmd writes the given hex unchanged, with no framing or checksum added.
        MulticriteriaSDKManager.exeCmd(meter, "534E0620000700002D");
        assertEquals("534E0620000700002D", nextWrite(device, n++));

        // the range of glucose records is 3..4
        device.send(snFrame("2000 0501 00 00 00 0003 0004"));
        // The 0501 reply becomes an ORDERNUMBER report whose data is a JSON array of ranges, the
        // two-byte numbers 0003 and 0004 written as plain decimal text.
        JSONArray ranges = new JSONArray(recorder.awaitData().getData());
        assertEquals(DataStatus.ORDERNUMBER.getCode(), recorder.data.get(recorder.data.size() - 1).getCode());
        assertEquals("3", ranges.getJSONObject(0).getString("startOrderNumber"));
        assertEquals("4", ranges.getJSONObject(0).getString("endOrderNumber"));
        assertEquals("bloodGlucose", ranges.getJSONObject(0).getString("type"));
        // project type 11 is haemoglobin
        device.send(snFrame("2000 0501 00 0B 00 0001 0001"));
        assertEquals("HGB", new JSONArray(recorder.awaitData().getData()).getJSONObject(0).getString("type"));

        MulticriteriaSDKManager.setVoiceSwitch(meter, true);
        assertEquals(hex(snFrame("2000 0F 01")), nextWrite(device, n++));
        // The device echoing the same 0F 01 frame is what the SDK answers with the
        // DEVICE_OPEN_SOUND_SUCCEEDED detection state.
        device.send(snFrame("2000 0F 01"));
        await("sound on", () -> recorder.detections.contains(DetectionStateEnum.DEVICE_OPEN_SOUND_SUCCEEDED));
    }

    @Test
    public void historyIsWalkedRecordByRecord() throws Exception {
        SNDevice meter = device(SNDevice.DEVICE_SINO_STANDARD_BLE_01, MAC, "2000");
        StandInDevice device = connect(meter);
        nextWrite(device, 0);
        int n = device.written().size();
        // One record body sent for both records, so only the record number differs between
        // replies.
        String body = "180305 0E0709 00000000 00 00 00 0038 10 00 00 2D 00 05";

        // Without a start number getHistoryData first asks for the range with 0501. The range 1..2
        // leads to a 0502 request for record 0001, and each record reply is reported as
        // HISTORYSTATUS and followed by a request for the next number.
        MulticriteriaSDKManager.getHistoryData(meter, "0001");
        assertEquals(hex(snFrame("2000 0501 000000")), nextWrite(device, n++));
        device.send(snFrame("2000 0501 00 00 00 0001 0002"));
        assertEquals(hex(snFrame("2000 0502 000000 0001 0000")), nextWrite(device, n++));
        device.send(snFrame("2000 0502 0001 " + body));
        assertEquals(DataStatus.HISTORYSTATUS.getCode(), recorder.awaitData().getCode());
        assertEquals(hex(snFrame("2000 0502 000000 0002 0000")), nextWrite(device, n++));
        device.send(snFrame("2000 0502 0002 " + body));
        JSONObject last = new JSONObject(recorder.awaitData().getData());
        assertEquals("2", last.getString("currentNumber"));
        // Record 2 ends the range, so nothing more may be written after its report; the idle gives
        // a stray request time to appear.
        idle(300);
        assertEquals(n, device.written().size());

        // A start number skips the range query and asks for record 0007 at once.
        MulticriteriaSDKManager.getHistoryData(meter, "0001", 7);
        assertEquals(hex(snFrame("2000 0502 000000 0007 0000")), nextWrite(device, n));
    }

    @Test
    public void aRangeOfSeveralGroupsIsWalkedFromEachGroupsStart() throws Exception {
        // a second machine-code byte of 2 or more: the range reply lists several groups
        SNDevice meter = device(SNDevice.DEVICE_SINO_STANDARD_BLE_01, MAC, "2002");
        StandInDevice device = connect(meter);
        nextWrite(device, 0);
        int n = device.written().size();
        MulticriteriaSDKManager.getHistoryData(meter, "0001");
        // The range query, not checked here.
        nextWrite(device, n++);
        device.send(snFrame("2002 0501 02 00 00 00 0001 0002 00 01 00 0005 0006"));
        // Both groups' start records, 0001 and 0005, are requested back to back, before any record
        // reply arrives.
        assertEquals(hex(snFrame("2002 0502 000000 0001 0000")), nextWrite(device, n++));
        assertEquals(hex(snFrame("2002 0502 000000 0005 0000")), nextWrite(device, n));
    }

    @Test
    public void hbA1cMeterVersionAndFirmwareUpgrade() throws Exception {
        SNDevice meter = device(SNDevice.DEVICE_PCH_50_BLE, MAC, "0029");
        StandInDevice device = connect(meter);
        // preDo asks for the serial number
        assertEquals(hex(snFrame("0029 07 0000")), nextWrite(device, 0));
        int n = device.written().size();

        // getVersionInfo sends F9 950A00, and the reply's data bytes are read as text into a
        // VERSION report whose data is V1.2.
        MulticriteriaSDKManager.getVersionInfo(meter);
        assertEquals(hex(snFrame("0029 F9 950A00")), nextWrite(device, n++));
        device.send(snFrame("0029 F9 56312E32"));
        assertEquals(DataStatus.VERSION.getCode(), recorder.awaitData().getCode());
        assertEquals("V1.2", recorder.data.get(recorder.data.size() - 1).getData());

        // A 200-byte image whose bytes run 0 to 199, so each packet's content can be checked by
        // position.
        File firmware = File.createTempFile("firmware", ".bin");
        byte[] image = new byte[200];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) i;
        }
        Files.write(firmware.toPath(), image);
        MulticriteriaSDKManager.startUpgrade(meter, firmware);
        // The opening CF01 frame carries the size 0x000000C8 = 200 and 0x0080 = 128, the length of
        // the packets that follow. Then comes the file name's bytes as hex, padded with zero
        // characters to 64 hex digits.
        String name = hex(firmware.getName().getBytes());
        StringBuilder padded = new StringBuilder(name);
        while (padded.length() < 64) {
            padded.append('0');
        }
        assertEquals(hex(snFrame("0029 CF01 00 000000C8 3B 0080 " + padded)), nextWrite(device, n++));
        // Each CF 030201 reply draws the next packet: 0001 holds bytes 0..127, 0002 the remaining
        // 72 bytes, 128..199, unpadded.
        device.send(snFrame("0029 CF 030201"));
        String first = nextWrite(device, n++);
        assertEquals(hex(snFrame("0029 CF02 0001 " + hex(java.util.Arrays.copyOf(image, 128)))), first);
        device.send(snFrame("0029 CF 030201"));
        assertEquals(hex(snFrame("0029 CF02 0002 " + hex(java.util.Arrays.copyOfRange(image, 128, 200)))), nextWrite(device, n++));
        // CF 0701 closes the transfer and is reported as DEVICEINFO_UPSUCCESS.
        device.send(snFrame("0029 CF 0701"));
        await("upgrade success", () -> recorder.detections.contains(DetectionStateEnum.DEVICEINFO_UPSUCCESS));

        MulticriteriaSDKManager.stopUpgrade(meter);
        // stopUpgrade still writes CF05 after a finished upgrade.
        assertEquals(hex(snFrame("0029 CF05")), nextWrite(device, n));
        firmware.delete();
    }

    @Test
    public void bloodPressureMonitorStartsMeasuring() {
        SNDevice monitor = device(SNDevice.DEVICE_ONE_TEST_BPG_BLE, MAC, null);
        StandInDevice device = connect(monitor);
        MulticriteriaSDKManager.startMeasuring(monitor);
        // The command 04B0A1 ends in its checksum, 0x155 cut to 0x55, and anyMatch accepts it at
        // any position in the write log.
        await("the start command", () -> device.written().stream().anyMatch(w -> hex(w).equals("04B0A155")));
    }

    @Test
    public void callsOnADeviceWithNoAdapterDoNothing() {
        SNDevice unknown = device("unknown_ble", MAC, null);
        StandInDevice device = StandInDevice.inRange(MAC, "X");
        MulticriteriaSDKManager.startConnect(Collections.singletonList(unknown), false, recorder);
        MulticriteriaSDKManager.exeCmd(unknown, "00");
        MulticriteriaSDKManager.setDeviceTime(unknown, 0);
        MulticriteriaSDKManager.getHistoryData(unknown, null);
        MulticriteriaSDKManager.clearHistoryData(unknown);
        MulticriteriaSDKManager.startMeasuring(unknown);
        // Half a second of looper time lets any posted work run before the checks.
        idle(500);
        assertTrue(device.written().isEmpty());
        assertTrue(recorder.data.isEmpty());
    }

    /**
     * What a ScanCallBack heard.
     */
    static class Scan implements ScanCallBack {
        /**
         * Callbacks are kept as tagged strings in arrival order so whole sequences can be compared
         * while the copy-on-write list is still being added to.
         */
        final List<String> heard = new CopyOnWriteArrayList<>();

        @Override
        public void getScanResult(BluetoothDevice device) {
            heard.add("result " + device.getAddress());
        }

        @Override
        public void getData(BluetoothDevice device, byte[] scanRecord) {
            heard.add("data " + device.getAddress());
        }

        @Override
        public void complete() {
            heard.add("complete");
        }
    }

    @Test
    public void bleScanFiltersByMacAndByName() {
        named(MAC, "Glucose Meter");
        named(OTHER, "Scale");
        Scan byMac = new Scan();
        // A BLE scan filtered by MAC reports the match through getData, then getScanResult, then
        // complete; OTHER is never heard.
        MulticriteriaSDKManager.scanDevice(app, MAC, true, 10, byMac);
        idle(1500);
        assertEquals(java.util.Arrays.asList("data " + MAC, "result " + MAC, "complete"), byMac.heard);

        Scan byName = new Scan();
        // The filter text x, meter lets Glucose Meter through despite the case of Meter and keeps
        // Scale out.
        ScanManager.getInstance().scanDevice(app, true, "x, meter", 10, null, byName);
        idle(1500);
        assertEquals(java.util.Arrays.asList("data " + MAC, "result " + MAC, "complete"), byName.heard);

        // a scan that found nothing completes too
        StandInDevice.clear();
        Scan none = new Scan();
        MulticriteriaSDKManager.scanDevice(app, MAC, true, 10, none);
        idle(1500);
        assertEquals(Collections.singletonList("complete"), none.heard);
    }

    @Test
    public void classicDiscoveryFiltersByMacAndCompletes() {
        Scan scan = new Scan();
        // With the BLE flag false the scan runs classic discovery, reported as running by
        // isScaning, and found devices arrive as ACTION_FOUND broadcasts.
        MulticriteriaSDKManager.scanDevice(app, MAC, false, 10, scan);
        idle(200);
        assertTrue(ScanManager.getInstance().isScaning());
        for (String mac : new String[]{OTHER, MAC}) {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
            shadowOf(device).setName("PCH");
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        await("the end of discovery", () -> scan.heard.contains("complete"));
        // Only MAC passes the filter, and classic results come through getScanResult alone, with
        // no getData call.
        assertEquals(java.util.Arrays.asList("result " + MAC, "complete"), scan.heard);
    }

    @Test
    public void aScanningConnectJoinsOnlyDevicesTheScanFound() {
        SNDevice found = device(SNDevice.DEVICE_GOLD_AQ_BLE, MAC, "0001");
        SNDevice unnamed = device(SNDevice.DEVICE_GOLD_AQ_BLE, OTHER, "0001");
        named(MAC, "BDE_WEIXIN_TTM");
        // the scan passes over a device the system knows no name for
        StandInDevice.inRange(OTHER, "BDE_WEIXIN_TTM");
        // With the scan flag true only what the periodic scan has seen is connected. OTHER, in
        // range but with no system name, still has no state (-1) three seconds after MAC joined.
        MulticriteriaSDKManager.startConnect(java.util.Arrays.asList(found, unnamed), true, recorder);
        await("the connection after the periodic scan", () -> recorder.lastState(MAC) == 2);
        idle(3000);
        assertEquals(-1, recorder.lastState(OTHER));
    }

    @Test
    public void pauseStopsReconnectingUntilResume() {
        SNDevice meter = device(SNDevice.DEVICE_GOLD_AQ_BLE, MAC, "0001");
        StandInDevice device = connect(meter);
        // After onPause a dropped device is reported as 0 and not rejoined while paused, even once
        // back in range; onResume restarts the reconnecting.
        MulticriteriaSDKManager.onPause();
        device.takeAway();
        await("state 0", () -> recorder.lastState(MAC) == 0);
        StandInDevice.inRange(MAC, "BDE_WEIXIN_TTM");
        idle(2500);
        assertEquals(0, recorder.lastState(MAC));
        MulticriteriaSDKManager.onResume();
        await("reconnection", () -> recorder.lastState(MAC) == 2);
    }

    @Test
    public void initSetsTheHeartbeatThatConnectsOneDevicePerBeat() {
        // init's first argument sets the heartbeat period. With 3000, MAC, first in the list,
        // joins on the first beat, while OTHER stays unreported 1.5 seconds later until the next
        // beat.
        MulticriteriaSDKManager.init(3000, app);
        try {
            StandInDevice.inRange(MAC, "BDE_WEIXIN_TTM");
            StandInDevice.inRange(OTHER, "BDE_WEIXIN_TTM");
            MulticriteriaSDKManager.startConnect(java.util.Arrays.asList(device(SNDevice.DEVICE_GOLD_AQ_BLE, MAC, "0001"),
                    device(SNDevice.DEVICE_GOLD_AQ_BLE, OTHER, "0001")), false, recorder);
            await("the first beat", () -> recorder.lastState(MAC) == 2);
            idle(1500);
            assertEquals(-1, recorder.lastState(OTHER));
            await("the second beat", () -> recorder.lastState(OTHER) == 2);
        } finally {
            // The manager is used statically, so the period is put back to 1000 for the tests that
            // follow.
            MulticriteriaSDKManager.init(1000, app);
        }
    }

    @Test
    public void bluetoothIsOpenedOnlyWithTheConnectPermission() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // init(app, true) turns the adapter on only when BLUETOOTH_CONNECT is granted; without it
        // the adapter stays off.
        adapter.disable();
        shadowOf(app).denyPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        com.dortano.multicriteriasdk.blebooth.BleCenterManager.getInstance().init(app, true);
        assertFalse(adapter.isEnabled());
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        com.dortano.multicriteriasdk.blebooth.BleCenterManager.getInstance().init(app, true);
        assertTrue(adapter.isEnabled());
    }

    @Test
    public void aReceiptPrinterStaysDisconnectedOnceDisconnected() {
        SNDevice printer = device(SNDevice.DEVICE_POS_PRINTER_BLE, MAC, null);
        // The system lists the printer as bonded before startConnect.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).setBondState(BluetoothDevice.BOND_BONDED);
        com.printer.sdk.StandInPrinter.inRange(MAC);
        MulticriteriaSDKManager.startConnect(Collections.singletonList(printer), false, recorder);
        await("the printer's connection", () -> recorder.lastState(MAC) == 2);
        MulticriteriaSDKManager.disConectDevice(Collections.singletonList(printer));
        await("the printer's disconnection", () -> recorder.lastState(MAC) == 0);
        // A further second with state still 0 shows the printer is not rejoined after an explicit
        // disconnect.
        idle(1000);
        assertEquals(0, recorder.lastState(MAC));
    }

    @Test
    public void finishAllDisconnectsAndSilencesTheCallbacks() {
        SNDevice meter = device(SNDevice.DEVICE_GOLD_AQ_BLE, MAC, "0001");
        StandInDevice device = connect(meter);
        // States heard so far are counted so any state change after finishAll would show.
        int heard = recorder.states.size();
        MulticriteriaSDKManager.finishAll();
        await("disconnection", () -> !device.isSubscribed());
        // A frame sent after finishAll must reach no callback, and scanning must have stopped.
        device.send(snFrame("0001 04 180305 0E07 0038 00 012C"));
        idle(2500);
        assertEquals(heard, recorder.states.size());
        assertTrue(recorder.data.isEmpty());
        assertFalse(ScanManager.getInstance().isScaning());
    }

    @Test
    public void classicDeviceConnectsOverRfcommOnceThePeriodicScanSawIt() throws Exception {
        SNDevice meter = device(SNDevice.DEVICE_PCH_100_BLE, MAC, "0001");
        // The recorder is registered directly because the device is joined through
        // BlueboothManager rather than startConnect.
        MulticriteriaSDKManager.addSnCallBack(recorder);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(device).setName("PCH-100");
        // the host's one RFCOMM socket, the device's end of it
        android.bluetooth.BluetoothSocket socket = device.createRfcommSocketToServiceRecord(
                java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));

        // The RFCOMM connection follows only once ScanningForConnectManager has marked MAC as
        // seen.
        com.dortano.multicriteriasdk.bluebooth.BlueboothManager.getInstance().connectThenStart(Collections.singletonList(meter));
        com.dortano.multicriteriasdk.blebooth.ScanningForConnectManager.getInstance().startScanning();
        // The found broadcast is sent again on each poll until isBeScanned reports MAC, so
        // discovery hears it whenever it runs.
        await("the periodic discovery", () -> {
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            return com.dortano.multicriteriasdk.blebooth.ScanningForConnectManager.getInstance().isBeScanned(MAC);
        });
        await("the connection", () -> recorder.lastState(MAC) == 2);

        // Bytes written to the feeder arrive on the SDK's input stream of the socket.
        java.io.OutputStream toSdk = shadowOf(socket).getInputStreamFeeder();
        // A record with 0x0038 = 56 comes out as an HbA1c value of 5.6, a tenth of the raw number.
        toSdk.write(snFrame("0001 08 0007 0000 180305 0E07 0038 012C FF"));
        toSdk.flush();
        JSONObject reading = new JSONObject(recorder.awaitData().getData());
        assertEquals("HbA1c", reading.getString("type"));
        assertEquals("5.6", reading.getJSONObject("result").getJSONObject("HbA1c").getString("value"));

        // pause(true) closes the host's socket.
        com.dortano.multicriteriasdk.bluebooth.BlueboothManager.getInstance().pause(true);
        await("the pause", () -> !socket.isConnected());
        // the device hangs up its end too; the SDK's reading of the stream ends with it
        toSdk.close();
        await("the end of the connection", () -> recorder.lastState(MAC) == 0);
    }
}
