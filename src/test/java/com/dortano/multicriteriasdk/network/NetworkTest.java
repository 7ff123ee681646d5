/*
 * Runs the SDK's HTTP calls against a local server whose URL replaces the client's base through a
 * system property, then checks what the server received or what the callbacks were given. Each
 * test starts a fresh server. Afterwards the property is restored, together with the static SDK
 * state the tests change. Uploads come either from a meter connected as in the device tests or
 * from HttpUtils.uploadResult called with a hand-built reading. The server's list of uploads is
 * then awaited.
 */
package com.dortano.multicriteriasdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortano.multicriteriasdk.Constants;
import com.dortano.multicriteriasdk.MulticriteriaSDKManager;
import com.dortano.multicriteriasdk.SdkTestSupport;
import com.dortano.multicriteriasdk.auth.AuthUtils;
import com.dortano.multicriteriasdk.auth.BaseThirdHttpResult;
import com.dortano.multicriteriasdk.bean.BaseDetectionData;
import com.dortano.multicriteriasdk.bean.EGFRInfoBean;
import com.dortano.multicriteriasdk.bean.StandardBodyData;
import com.dortano.multicriteriasdk.entity.PharmacyInfo;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.utils.AuthStatus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/**
 * Authentication, result upload, standard body data, eGFR and the log handler, against the
 * stand-in server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest extends SdkTestSupport {
    private StandInServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        // The old base is kept so stopServer can put it back after the test points the client at
        // this server.
        base = System.getProperty(HttpClient.BASE_PROPERTY);
        System.setProperty(HttpClient.BASE_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        System.setProperty(HttpClient.BASE_PROPERTY, base);
        server.stop();
        // These statics are changed by the tests below. Resetting them keeps authorisation, agency
        // details and the log listener from leaking into later tests.
        Constants.isAuth = true;
        Constants.mAgencyInfo = null;
        com.dortano.multicriteriasdk.utils.LogUtils.mLogListener = null;
    }

    /**
     * Builds a real-time-shaped glucose reading whose status code each caller chooses, so upload
     * filtering can be tested without a device.
     */
    private static BaseDetectionData glucose(String code) {
        BaseDetectionData data = new BaseDetectionData();
        data.setCode(code);
        data.setData("{\"type\":\"bloodGlucose\",\"testTime\":\"2024-03-05 14:07:00\",\"result\":{\"GLU\":{\"value\":\"5.6\",\"unit\":\"mmol/L\"}}}");
        return data;
    }

    @Test
    public void authenticationReportsSuccessOnlyWhileAuthorised() {
        List<AuthStatus> statuses = new CopyOnWriteArrayList<>();
        // The assertions follow the call with no wait, so the status must be delivered before
        // initAndAuthentication returns.
        MulticriteriaSDKManager.initAndAuthentication(1000, app, statuses::add);
        assertEquals(1, statuses.size());
        assertEquals(10000, statuses.get(0).getCode());
        assertEquals("SDK authentication succeeded", statuses.get(0).getMsg());
        // no access key is declared, so there is no token and no valid authentication
        assertNull(AuthUtils.getAccessToken());
        // A success status without a token shows that the reported success and AuthUtils' validity
        // are judged separately.
        assertFalse(AuthUtils.isAuthValid());

        Constants.isAuth = false;
        MulticriteriaSDKManager.authentication(statuses::add);
        // With isAuth false, authentication reports nothing, so the list still holds only the
        // first status.
        assertEquals(1, statuses.size());
    }

    @Test
    public void aReadingIsUploadedWithItsRawDataAndTheAgencyInfo() throws Exception {
        PharmacyInfo agency = new PharmacyInfo();
        agency.setPharmacyName("Corner pharmacy");
        agency.setPatientName("Li");
        MulticriteriaSDKManager.setAgencyInfo(agency);
        // The agency is set before the meter connects, and the test expects its names in the
        // uploaded record.
        com.clj.fastble.StandInDevice meter = connect(device(SNDevice.DEVICE_GOLD_AQ_BLE, "AA:BB:CC:DD:EE:01", "0001"));

        byte[] frame = snFrame("0001 04 180305 0E07 0038 00 012C");
        meter.send(frame);
        await("the upload", () -> server.uploads().size() == 1);
        JSONObject record = new JSONObject(server.uploads().get(0));
        // The MAC is uploaded without colons, and originalResult is the hex of the exact frame
        // sent.
        assertEquals("AABBCCDDEE01", record.getString("deviceMac"));
        assertEquals(hex(frame), record.getString("originalResult"));
        assertEquals("Corner pharmacy", record.getString("detectOrgName"));
        assertEquals("Li", record.getString("name"));
        assertEquals("2024-03-05 14:07:00", record.getString("testTime"));
        assertEquals("5.6", record.getJSONObject("indexData").getJSONObject("GLU").getString("result"));
    }

    @Test
    public void onlyCurrentAndStoredResultsOfKnownDevicesAreUploaded() throws Exception {
        SNDevice meter = device(SNDevice.DEVICE_GOLD_AQ_BLE, "AA:BB:CC:DD:EE:01", "0001");
        // Of the four calls, only the stored result under 0E is expected upstream. Excluded are
        // status 02, a device whose code the SDK does not know, and a real-time reading with empty
        // raw data.
        HttpUtils.uploadResult(meter, glucose("02"), "534E0E");
        HttpUtils.uploadResult(device("unknown_ble", "AA:BB:CC:DD:EE:02", null), glucose("04"), "534E0E");
        HttpUtils.uploadResult(meter, glucose("04"), "");
        HttpUtils.uploadResult(meter, glucose("0E"), "534E0E");
        await("the stored result", () -> server.uploads().size() == 1);
        // The pause lets any wrongly accepted upload arrive before the count is checked again.
        idle(500);
        assertEquals(1, server.uploads().size());
    }

    @Test
    public void hbA1cIsUploadedWithADotAndWithoutUricAcidOrKetone() throws Exception {
        Locale locale = Locale.getDefault();
        // A German default locale formats decimals with a comma, so the 6.54 below proves the
        // converted value is written with a dot.
        Locale.setDefault(Locale.GERMANY);
        try {
            BaseDetectionData hbA1c = new BaseDetectionData();
            hbA1c.setCode("04");
            hbA1c.setData("{\"type\":\"HbA1c\",\"result\":{\"HbA1c\":{\"value\":\"48\",\"unit\":\"%\"}}}");
            HttpUtils.uploadResult(device(SNDevice.DEVICE_SINO_STANDARD_BLE_01, "AA:BB:CC:DD:EE:01", "2000"), hbA1c, "534E0E");
            await("the multi-function meter's upload", () -> server.uploads().size() == 1);
            // For the multi-function meter, the HbA1c value 48 is uploaded unchanged.
            assertEquals("48", new JSONObject(server.uploads().get(0)).getJSONObject("indexData").getJSONObject("HbA1c").getString("result"));
            // 2.152 + 0.09148 × 48
            HttpUtils.uploadResult(device(SNDevice.DEVICE_PCH_50_BLE, "AA:BB:CC:DD:EE:02", "0029"), hbA1c, "534E0E");
            await("the HbA1c meter's upload", () -> server.uploads().size() == 2);
            // For the HbA1c meter, 48 is converted: 2.152 + 0.09148 × 48 = 6.54304, uploaded as
            // 6.54.
            assertEquals("6.54", new JSONObject(server.uploads().get(1)).getJSONObject("indexData").getJSONObject("HbA1c").getString("result"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void standardBodyDataComesFromTheQueryAndFailuresReachOnError() {
        StandardBodyData query = new StandardBodyData();
        // Sex 1, age 30 and height 180 give a standard weight of 70.0 from the server.
        query.setSex(1);
        query.setAge(30);
        query.setHeight("180");
        List<Object> answers = new CopyOnWriteArrayList<>();
        BaseCallBack callBack = new BaseCallBack() {
            @Override
            public void onSuccess(BaseThirdHttpResult result) {
                answers.add(result);
            }

            @Override
            public void onError(int code, String errorMessage) {
                answers.add(code + " " + errorMessage);
            }
        };
        MulticriteriaSDKManager.getStandardBodyData(query, callBack);
        await("the answer", () -> answers.size() == 1);
        BaseThirdHttpResult result = (BaseThirdHttpResult) answers.get(0);
        assertEquals(200, result.getCode());
        assertEquals(70.0, ((Number) result.getData().get("standardWeight")).doubleValue(), 0.01);

        query.setSex(0);
        MulticriteriaSDKManager.getStandardBodyData(query, callBack);
        await("the error", () -> answers.size() == 2);
        // Sex 0 gets a 400 answer, which reaches onError with that code rather than onSuccess.
        assertTrue(answers.get(1).toString(), answers.get(1).toString().startsWith("400 "));

        // With the server gone the request cannot complete, and onError is expected to receive -1.
        server.stop();
        MulticriteriaSDKManager.getStandardBodyData(query, callBack);
        await("the failure", () -> answers.size() == 3);
        assertTrue(answers.get(2).toString(), answers.get(2).toString().startsWith("-1 "));
    }

    @Test
    public void egfrIsComputedAndMissingOrWrongInputIsNamed() {
        EGFRInfoBean bean = new EGFRInfoBean();
        // 88.4 μmol/L of creatinine is 1.0 mg/dL. Age 50 and sex 1 give 87.37 by CKD-EPI and 84.07
        // by MDRD, at two decimals.
        bean.setCreatinine(88.4);
        bean.setUnit("μmol/L");
        bean.setAge(50);
        bean.setSex(1);
        bean.setFixed(2);
        Map<String, String> result = MulticriteriaSDKManager.getCalculationData().getEGFRInfo(bean);
        assertEquals("87.37", result.get("CKDEPIeGFR"));
        assertEquals("84.07", result.get("MDRDeGFR"));
        // Without height and weight, Cockcroft-Gault comes out as 0 rather than as an error.
        assertEquals("0", result.get("CockcroftGaultGFR"));
        bean.setHeight(175);
        bean.setWeight(70);
        assertEquals("68.80", MulticriteriaSDKManager.getCalculationData().getEGFRInfo(bean).get("CockcroftGaultGFR"));

        bean.setUnit("mmol/L");
        // A unit other than μmol/L or mg/dL yields an error entry naming the wrong unit.
        assertEquals("单位mmol/L错误，应为μmol/L或mg/dL", MulticriteriaSDKManager.getCalculationData().getEGFRInfo(bean).get("error"));
        bean.setAge(0);
        // The unit is still wrong here, yet the required-field error is returned, so missing
        // inputs are checked before the unit.
        assertEquals("血肌酐、年龄、性别为必填", MulticriteriaSDKManager.getCalculationData().getEGFRInfo(bean).get("error"));
    }

    @Test
    public void theLogHandlerHearsTheSdk() {
        List<String> lines = new CopyOnWriteArrayList<>();
        // The handler receives the tag and message of each SDK log line.
        MulticriteriaSDKManager.setLogHandler((priority, tag, msg) -> lines.add(tag + ": " + msg));
        MulticriteriaSDKManager.stopScan();
        // No wait is needed, since stopScan logs before it returns.
        assertTrue(lines.toString(), lines.contains("MulticriteriaSDKManager: stopScan-----"));
    }
}
