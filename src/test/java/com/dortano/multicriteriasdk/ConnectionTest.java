package com.dortano.multicriteriasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.clj.fastble.StandInDevice;
import com.dortano.multicriteriasdk.entity.SNDevice;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest extends SdkTestSupport {

    @Test
    public void deviceInRangeConnectsDeliversFramesAndDropsWhenTakenAway() throws Exception {
        SNDevice meter = device(SNDevice.DEVICE_GOLD_AQ_BLE, "00:11:22:33:44:03", "0001");
        StandInDevice standIn = connect(meter);

        // real-time glucose: machine code 0001, command 04, 2024-03-05 14:07, 0x0038 = 5.6 mmol/L,
        // blood sample, 25.0 degrees
        standIn.send(snFrame("0001 04 180305 0E07 0038 00 00FA"));
        recorder.awaitData();
        JSONObject reading = recorder.lastReading();
        assertEquals("bloodGlucose", reading.getString("type"));

        standIn.takeAway();
        await("state 0", () -> recorder.lastState(meter.getMac()) == 0);

        // No startConnect call follows; the SDK rejoins the returning MAC and subscribes again by
        // itself.
        StandInDevice back = StandInDevice.inRange(meter.getMac(), "BDE_WEIXIN_TTM");
        await("reconnection", () -> recorder.lastState(meter.getMac()) == 2 && back.isSubscribed());
        MulticriteriaSDKManager.disConectDevice(Collections.singletonList(meter));
        await("disconnection", () -> recorder.lastState(meter.getMac()) == 0);
        assertFalse(back.isSubscribed());
    }
}
