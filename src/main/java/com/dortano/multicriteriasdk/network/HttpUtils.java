/*
 * Sends health-device measurement results and a body-data query over HTTP, and reports an
 * already-granted SDK authorization. uploadResult parses the detection JSON and checks its status
 * code. It then switches on the device's protocol code to choose which indicators to copy,
 * wrapping each with setResut; setBloodLipids supplies the shared lipid set. The signed request is
 * serialized and handed to sendHttp, which posts it and only logs the outcome, so callers never
 * learn whether the upload worked. sdkAuthorization rewrites the shared public key in Constants in
 * place, then reports success only when Constants.isAuth is already true.
 */
package com.dortano.multicriteriasdk.network;

import android.text.TextUtils;

import com.dortano.R;
import com.dortano.multicriteriasdk.Constants;
import com.dortano.multicriteriasdk.MulticriteriaSDKManager;
import com.dortano.multicriteriasdk.auth.AuthStatusListener;
import com.dortano.multicriteriasdk.auth.AuthUtils;
import com.dortano.multicriteriasdk.auth.BaseHttpResult;
import com.dortano.multicriteriasdk.auth.BaseThirdHttpResult;
import com.dortano.multicriteriasdk.bean.BaseDetectionData;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.StandardBodyData;
import com.dortano.multicriteriasdk.entity.DetectionResultInfo;
import com.dortano.multicriteriasdk.entity.IndicatorResultsInfo;
import com.dortano.multicriteriasdk.entity.ResultUploadRequest;
import com.dortano.multicriteriasdk.entity.ResutInfo;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.enumtype.DataStatus;
import com.dortano.multicriteriasdk.utils.AuthStatus;
import com.dortano.multicriteriasdk.utils.JsonUtils;
import com.dortano.multicriteriasdk.utils.LogUtils;
import com.dortano.multicriteriasdk.utils.SecretUtils;
import com.dortano.multicriteriasdk.utils.StringUtil;
import com.dortano.multicriteriasdk.utils.TimerHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class HttpUtils {

    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = HttpUtils.class.getSimpleName();

    //获取标准身材数据
    public static void getStandardBodyData(StandardBodyData data, final BaseCallBack baseCallBack) {
        // The request object's toString output is appended after the query mark as the whole query
        // string, so its format decides the request parameters.
        String url = data.toString();
        // The anonymous client relays success and error straight to the caller's callback; with a
        // null callback the request still runs and its result is dropped.
        new HttpClient<BaseThirdHttpResult>() {

            @Override
            public void onSuccess(BaseThirdHttpResult baseHttpResult) {
                if (baseCallBack != null) {
                    baseCallBack.onSuccess(baseHttpResult);
                }
            }

            @Override
            public void onError(int code, String errorMessage) {
                if (baseCallBack != null) {
                    baseCallBack.onError(code, errorMessage);
                }
            }
        }.requestDataByGet("https://tp.partner.example/quick-app/api/getStandardBodyData?"+url);
    }

    /**
     * No request is made here, and when Constants.isAuth is false the listener is never called.
     */
    public static void sdkAuthorization(final AuthStatusListener authStatusListener) {
        LogUtils.i(TAG, "---start auth---" + authStatusListener);
        // the stored public key is kept encoded until first use
        if(Constants.AUTH_RESULT_RSA_PUBLIC_KEY.startsWith("K")){
            // Because the decoded key is written back into the shared constant, later calls skip
            // this step once the value no longer starts with the checked prefix.
            Constants.AUTH_RESULT_RSA_PUBLIC_KEY = SecretUtils.encryptAndDecrypt(Constants.AUTH_RESULT_RSA_PUBLIC_KEY,2);
        }
        if (Constants.isAuth){
            if(authStatusListener != null) {
                // Status 10000 is the code passed to listeners for this success case.
                authStatusListener.onAuthStatus(new AuthStatus(10000, MulticriteriaSDKManager.getString(R.string.SDK_AUTHENTICATION_SUCCESS)));
            }
        }
    }

    /**
     * Builds one upload record from a device and its parsed detection data. It returns quietly on
     * any missing input, on an unsupported status code or on an unknown protocol code.
     */
    public static void uploadResult(SNDevice snDevice, BaseDetectionData data, String originalResult) throws Exception{
        if (snDevice == null || data == null) return;
        // When AuthUtils.isSinoApp() is true, or there is no raw device result, nothing is
        // uploaded.
        if (AuthUtils.isSinoApp() || TextUtils.isEmpty(originalResult)) return;
        // Colons are stripped from the MAC address, so a MAC such as AA:BB:CC:DD:EE:FF is sent as
        // AABBCCDDEEFF.
        ResultUploadRequest record = new ResultUploadRequest(AuthUtils.getAccessToken(), snDevice.getMac().replaceAll(":", ""), snDevice.getSn(), snDevice.getDataProtocolCode());
        if (!TextUtils.isEmpty(originalResult)) {
            record.setOriginalResult(originalResult);
        }
        DeviceDetectionData detectionData = JsonUtils.fromJson(data.getData(), DeviceDetectionData.class);
        if (detectionData == null)
            return;
        // A reading with no test time is stamped with the current system time, in seconds.
        if (TextUtils.isEmpty(detectionData.getTestTime())) {
            record.setTestTime(TimerHelper.getNowSystemTimeToSecond());
        } else {
            record.setTestTime(detectionData.getTestTime());
        }
        IndicatorResultsInfo result = detectionData.getResult();
        if (result == null) return;
        // Only real-time and retroactive data are uploaded; every other status code leaves the
        // method before any request is built.
        if (!data.getCode().equals(DataStatus.REALTIMESTATUS.getCode()) && !data.getCode().equals(DataStatus.RETROACTIVEDAA.getCode())) {
            return;
        }
        DetectionResultInfo info;
        switch (snDevice.getDataProtocolCode()) {
            case "sino_standard_ble_01":
                info = new DetectionResultInfo();
                // This branch takes the full lipid set first and then adds the extra fields
                // specific to this protocol.
                setBloodLipids(info, result);
                //上传血细胞比容的值
                if (detectionData.getHematocrit() != null)
                    record.setHematocrit(detectionData.getHematocrit());
                if (detectionData.getCalibrationCode() != null)
                    record.setCalibrationCode(detectionData.getCalibrationCode());

                if (result.getHbA1c() != null)
                    info.setHbA1c(setResut(result.getHbA1c().getValue(), result.getHbA1c().getUnit(),
                            result.getHbA1c().getIndicatorOriginalResult()));
                if (result.getCrea() != null)
                    info.setCrea(setResut(result.getCrea().getValue(), result.getCrea().getUnit(),
                            result.getCrea().getIndicatorOriginalResult()));

                // Uric acid wins over ketone: KET is only recorded when UA is absent, so a single
                // reading never carries both.
                if (result.getUA() != null) {
                    info.setUA(setResut(result.getUA().getValue(), result.getUA().getUnit(),
                            result.getUA().getIndicatorOriginalResult()));
                } else if (result.getKET() != null) {
                    info.setKET(setResut(result.getKET().getValue(), result.getKET().getUnit(), result.getKET().getIndicatorOriginalResult()));
                }
                record.setIndexMap(info);


                record.setSign();
                sendHttp(JsonUtils.toJsonL(record));
                break;

            case "safe_aq_air_ble":
            case "true_metrix_air_ble":
            case "jin_wen_air_ble":
            case "gold_aq_ble":
            case "gold_aq_air_ble":
            case "wl_one_general_ble":
            case "ug_11_ble":
            case "ea_ka_ble":
                info = new DetectionResultInfo();
                // Exactly one of GLU, UA or KET is recorded, in that order of priority. If none is
                // present the index map is never set, yet the record is still signed and sent.
                if (result.getGLU() != null) {
                    info.setGLU(setResut(result.getGLU().getValue(), result.getGLU().getUnit(), result.getGLU().getIndicatorOriginalResult()));
                    record.setIndexMap(info);
                } else if (result.getUA() != null) {
                    info.setUA(setResut(result.getUA().getValue(), result.getUA().getUnit(), result.getUA().getIndicatorOriginalResult()));
                    record.setIndexMap(info);
                } else if (result.getKET() != null) {
                    info.setKET(setResut(result.getKET().getValue(), result.getKET().getUnit(), result.getKET().getIndicatorOriginalResult()));
                    record.setIndexMap(info);

                }

                // Signing comes after the index map and the other fields are in place, immediately
                // before serialization.
                record.setSign();
                sendHttp(JsonUtils.toJsonL(record));
                break;

            case "one_test_BPG_ble":
                info = new DetectionResultInfo();
                if (result.getBloodMeasureHigh() != null && result.getBloodMeasureLow() != null) {
                    // Systolic and diastolic values are joined into one string, for example 120
                    // and 80 giving 120/80, and the unit is taken from the low reading.
                    info.setBP(setResut(result.getBloodMeasureHigh().getValue() + "/" + result.getBloodMeasureLow().getValue(), result.getBloodMeasureLow().getUnit(), null));
                }
                if (result.getP() != null) {
                    info.setP(setResut(result.getP().getValue(), result.getP().getUnit(), null));
                }
                record.setIndexMap(info);
                record.setSign();
                sendHttp(JsonUtils.toJsonL(record));
                break;

            case "slx_120_ble":
                info = new DetectionResultInfo();
                setBloodLipids(info, result);
                record.setIndexMap(info);
                record.setSign();
                sendHttp(JsonUtils.toJsonL(record));
                break;

            case "Cardio_Chek_ble":
                info = new DetectionResultInfo();
                if (result.getCHOL() != null) {
                    String value = result.getCHOL().getValue();
                    // A value below the range, such as <2.59, is sent unchanged.
                    if(value.contains("<")){
                        info.setCHOL(setResut(result.getCHOL().getValue(), result.getCHOL().getUnit(), null));
                    }else {
                        // Otherwise any greater-than sign is stripped and the number is capped.
                        // For example, 11.2 and >12 both become >10.36, while 5.1 stays 5.1.
                        value = value.replace(">","");
                        float v = StringUtil.stringToFloat(value);
                        if (v > 10.36){
                            value = ">10.36";
                        }
                        info.setCHOL(setResut(value, result.getCHOL().getUnit(), null));
                    }
                }
                if (result.getTG() != null) {
                    info.setTG(setResut(result.getTG().getValue(), result.getTG().getUnit(), null));
                }
                if (result.getHDLC() != null) {
                    info.setHDLC(setResut(result.getHDLC().getValue(), result.getHDLC().getUnit(), null));
                }

                if (result.getLDLC() != null) {
                    info.setLDLC(setResut(result.getLDLC().getValue(), result.getLDLC().getUnit(), null));
                }
                if (result.getTCHDLC() != null) {
                    info.setTCHDLC(setResut(result.getTCHDLC().getValue(), result.getTCHDLC().getUnit(), null));
                }
                if (result.getGLU() != null) {
                    info.setGLU(setResut(result.getGLU().getValue(), result.getGLU().getUnit(), null));
                }
                record.setIndexMap(info);
                record.setSign();
                sendHttp(JsonUtils.toJsonL(record));
                break;

            case "pch_50_ble":
                if (result.getHbA1c() != null) {//糖化
                    info = new DetectionResultInfo();
                    // A reading already in mmol/mol is sent unchanged; any other unit is converted
                    // by the linear formula below but keeps its original unit label.
                    if ("mmol/mol".equals(result.getHbA1c().getUnit())) {
                        info.setHbA1c(setResut(result.getHbA1c().getValue(), result.getHbA1c().getUnit(), null));
                    } else {
                        // The decimal separator is always a dot, whatever the device's locale.
                        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
                        // A non-numeric value makes Float.valueOf throw NumberFormatException,
                        // which leaves the method through its throws clause.
                        double hb = Float.valueOf(result.getHbA1c().getValue());
                        // For example, hb 6.0 gives 2.152 + 0.09148 × 6.0 = 2.70088, formatted as
                        // 2.70. Since the result is at least 2.152 for non-negative input, the
                        // #.00 pattern always prints an integer digit here.
                        double hbac = 2.152 + 0.09148 * hb;
                        info.setHbA1c(setResut(df.format(hbac), result.getHbA1c().getUnit(), null));
                    }
                    record.setIndexMap(info);
                    record.setSign();
                    sendHttp(JsonUtils.toJsonL(record));
                }
                break;
            case "pch_100_ble":
                // Without an HbA1c value this protocol uploads nothing.
                if (result.getHbA1c() != null) {//糖化
                    info = new DetectionResultInfo();
                    info.setHbA1c(setResut(result.getHbA1c().getValue(), result.getHbA1c().getUnit(), null));
                    record.setIndexMap(info);
                    record.setSign();
                    sendHttp(JsonUtils.toJsonL(record));
                }
                break;

            case "AET_exergen_ble":
                // The temperature is sent without a unit, and without a T value nothing is
                // uploaded.
                if (result.getT() != null) {//耳温
                    info = new DetectionResultInfo();
                    info.setT(setResut(result.getT().getValue(), null, null));
                    record.setIndexMap(info);
                    record.setSign();
                    sendHttp(JsonUtils.toJsonL(record));
                }
                break;

            case "CMS50D_oximeter_ble":
                info = new DetectionResultInfo();
                // Each of SpO2, pulse and temperature is optional. A record is still sent even
                // when all three are missing.
                if (result.getSPO2() != null)
                    info.setSPO2(setResut(result.getSPO2().getValue(), result.getSPO2().getUnit(), null));
                if (result.getP() != null)
                    info.setP(setResut(result.getP().getValue(), result.getP().getUnit(), null));
                if (result.getT() != null)
                    info.setT(setResut(result.getT().getValue(), null, null));

                record.setIndexMap(info);
                record.setSign();
                sendHttp(JsonUtils.toJsonL(record));
                break;

            case "sino_body_scale_ble":
                info = new DetectionResultInfo();
                if (result.getWeight() != null)
                    info.setWEIGHT(setResut(result.getWeight().getValue(), result.getWeight().getUnit(), null));
                if (result.getHeight() != null)
                    info.setHEIGHT(setResut(result.getHeight().getValue(), result.getHeight().getUnit(), null));


                record.setIndexMap(info);
                record.setSign();
                sendHttp(JsonUtils.toJsonL(record));
                break;

            // Protocol codes not listed above produce no upload.
            default:
                break;
        }

    }

    /**
     * Copies each lipid and glucose indicator present in the result into info, keeping the
     * indicator's own raw result text. Absent indicators are left unset, so info may come back
     * unchanged.
     */
    private static void setBloodLipids(DetectionResultInfo info, IndicatorResultsInfo result) {
        if (result.getCHOL() != null)

            info.setCHOL(setResut(result.getCHOL().getValue(), result.getCHOL().getUnit(),
                    result.getCHOL().getIndicatorOriginalResult()));

        if (result.getTG() != null)

            info.setTG(setResut(result.getTG().getValue(), result.getTG().getUnit(),
                    result.getTG().getIndicatorOriginalResult()));

        if (result.getHDLC() != null)
            info.setHDLC(setResut(result.getHDLC().getValue(), result.getHDLC().getUnit(),
                    result.getHDLC().getIndicatorOriginalResult()));

        if (result.getGLU() != null)
            info.setGLU(setResut(result.getGLU().getValue(), result.getGLU().getUnit(),
                    result.getGLU().getIndicatorOriginalResult()));

        if (result.getLDLC() != null)
            info.setLDLC(setResut(result.getLDLC().getValue(), result.getLDLC().getUnit(), result.getLDLC().getIndicatorOriginalResult()));
        if (result.getTCHDLC() != null)
            info.setTCHDLC(setResut(result.getTCHDLC().getValue(), result.getTCHDLC().getUnit(), result.getTCHDLC().getIndicatorOriginalResult()));
        if (result.getLDLCHDLC() != null)
            info.setLDLCHDLC(setResut(result.getLDLCHDLC().getValue(), result.getLDLCHDLC().getUnit(), result.getLDLCHDLC().getIndicatorOriginalResult()));
        if (result.getNONHDLC() != null)
            info.setNONHDLC(setResut(result.getNONHDLC().getValue(), result.getNONHDLC().getUnit(), result.getNONHDLC().getIndicatorOriginalResult()));
    }

    /**
     * Path holds the JSON request body, not a URL path. The upload runs in the background and its
     * outcome only reaches the log.
     */
    private static void sendHttp(String Path) {
        // the request body carries the access token, so only its size is logged
        LogUtils.d(TAG, "upload detect record, body length: " + Path.length());
        String BASE_URL = "https://iot.vendor.example/api/device-access/sdk";
        String UPLOAD_URL = BASE_URL + "/upload-detect-record";

        new HttpClient<BaseHttpResult>() {
            @Override
            public void onSuccess(BaseHttpResult baseHttpResult) {
                // Neither result is passed back to uploadResult's caller, so a failed upload is
                // visible only in the debug log.
                LogUtils.d(TAG, baseHttpResult.toString());
            }

            @Override
            public void onError(int code, String errorMessage) {
                LogUtils.d(TAG, errorMessage + "");
            }
        }.requestDataByPost(UPLOAD_URL, Path);
    }

    /**
     * Returns null only when the value is empty and the unit is null at the same time. For
     * example, an empty value with unit mmol/L still yields an object with an empty result.
     */
    private static ResutInfo setResut(String value, String unit, String indicatorOriginalResult) {
        if (TextUtils.isEmpty(value) && unit == null) return null;
        ResutInfo resutInfo = new ResutInfo();
        resutInfo.setResult(value);
        // Null unit and raw-result arguments leave those fields at their default rather than
        // setting them to null.
        if (unit != null)
            resutInfo.setUnit(unit);
        if (indicatorOriginalResult != null)
            resutInfo.setIndicatorOriginalResult(indicatorOriginalResult);

        return resutInfo;
    }
}
