package com.dortano.multicriteriasdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.clj.fastble.StandInDevice;
import com.dortano.multicriteriasdk.bean.BaseDetectionData;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.DeviceDetectionState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.utils.ByteUtil;
import com.printer.sdk.StandInPrinter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Base of the SDK tests: the SDK is started by the app's Application, Bluetooth is on and its
 * permissions are granted, and every test ends with finishAll and no stand-in device in range.
 */
public abstract class SdkTestSupport {
    protected Application app;
    protected final Recorder recorder = new Recorder();

    @Before
    public void grantBluetooth() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // the phone's Bluetooth is on
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    @After
    public void finishSdk() {
        MulticriteriaSDKManager.finishAll();
        // The receipt printer's receivers live on this test's Application.
        com.dortano.multicriteriasdk.other.OtherBoothManager.getInstance().onDestroy();
        StandInDevice.clear();
        StandInPrinter.clear();
        idle(50);
    }

    public static SNDevice device(String code, String mac, String machineCode) {
        SNDevice device = new SNDevice();
        device.setName(code);
        device.setDataProtocolCode(code);
        device.setMac(mac);
        device.setBleNamePrefix("BDE_WEIXIN_TTM");
        device.setMachineCode(machineCode);
        return device;
    }

    /**
     * Runs the main looper, advancing its clock with real time, until the condition holds.
     */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Lets millis of real and main-looper time pass.
     */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] hex(String hex) {
        return ByteUtil.hexString2Bytes(hex.replace(" ", ""));
    }

    /**
     * An SN frame: 53 4E, the length of what follows, body (machine code, command, data) and the
     * low byte of the sum of length and body.
     */
    public static byte[] snFrame(String body) {
        byte[] content = hex(body);
        byte[] frame = new byte[content.length + 4];
        frame[0] = 0x53;
        frame[1] = 0x4E;
        frame[2] = (byte) (content.length + 1);
        int sum = frame[2];
        for (int i = 0; i < content.length; i++) {
            frame[3 + i] = content[i];
            sum += content[i];
        }
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }

    public static String hex(byte[] bytes) {
        return ByteUtil.bytes2HexString(bytes);
    }

    /**
     * Connects the device through startConnect (no scan) and waits for state 2.
     */
    protected StandInDevice connect(SNDevice device) {
        StandInDevice standIn = StandInDevice.inRange(device.getMac(), device.getBleNamePrefix());
        MulticriteriaSDKManager.startConnect(java.util.Collections.singletonList(device), false, recorder);
        await("connection of " + device.getMac(), () -> recorder.lastState(device.getMac()) == 2);
        await("subscription of " + device.getMac(), standIn::isSubscribed);
        return standIn;
    }

    /**
     * Everything SnCallBack received, in order.
     */
    public static class Recorder implements SnCallBack {
        public final List<BaseDetectionData> data = new CopyOnWriteArrayList<>();
        public final List<String> states = new CopyOnWriteArrayList<>();
        public final List<DeviceDetectionState.DetectionStateEnum> detections = new CopyOnWriteArrayList<>();

        @Override
        public void onDataComing(SNDevice snDevice, BaseDetectionData baseDetectionData) {
            data.add(baseDetectionData);
        }

        @Override
        public void onDeviceStateChange(SNDevice snDevice, BoothDeviceConnectState state) {
            states.add(snDevice.getMac() + "=" + state.getmState());
        }

        @Override
        public void onDetectionStateChange(SNDevice snDevice, DeviceDetectionState state) {
            detections.add(state.getStatus());
        }

        public int lastState(String mac) {
            for (int i = states.size() - 1; i >= 0; i--) {
                if (states.get(i).startsWith(mac + "=")) {
                    return Integer.parseInt(states.get(i).substring(mac.length() + 1));
                }
            }
            return -1;
        }

        /**
         * The data JSON of the newest report.
         */
        public JSONObject lastReading() throws Exception {
            return new JSONObject(data.get(data.size() - 1).getData());
        }

        public BaseDetectionData awaitData() {
            int before = data.size();
            await("a report", () -> data.size() > before);
            return data.get(data.size() - 1);
        }
    }
}
