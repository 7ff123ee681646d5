/*
 * Feeds a ferritin meter's text straight into FerMsgTool.dealData, chunk by chunk, with no
 * connection. It checks that chunks lacking the FER label or its bars give no reading, while the
 * next well-formed one does.
 */
package com.dortano.multicriteriasdk.msg.fer;

import static org.junit.Assert.assertEquals;

import com.dortano.multicriteriasdk.MulticriteriaSDKManager;
import com.dortano.multicriteriasdk.SdkTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * The ferritin meter's text, chunk by chunk as the classic connection hands it on.
 */
@RunWith(RobolectricTestRunner.class)
public class FerMsgToolTest extends SdkTestSupport {

    @Test
    public void aResultThatCannotBeReadIsDroppedAndTheNextOneIsRead() throws Exception {
        // The tool reports through the SDK's callbacks, so the recorder is registered before any
        // data is fed in.
        MulticriteriaSDKManager.addSnCallBack(recorder);
        FerMsgTool tool = new FerMsgTool(app, device("fer", "00:11:22:33:44:88", null));
        // no FER label, then no bar after it
        tool.dealData("12.3  ng/ml".getBytes(StandardCharsets.US_ASCII));
        tool.dealData("FER 12.3  ng/ml".getBytes(StandardCharsets.US_ASCII));
        tool.dealData("FER|56.7|  ng/ml".getBytes(StandardCharsets.US_ASCII));
        JSONObject reading = new JSONObject(recorder.awaitData().getData());
        assertEquals("56.7", reading.getJSONObject("result").getJSONObject("FER").getString("value"));
        // One reading in total shows that both malformed chunks were dropped without a report.
        assertEquals(1, recorder.data.size());
    }
}
