/*
 * Builds the signed payload for uploading one detection result. The constructor gathers device
 * identity, a random nonce and a millisecond timestamp. When Constants.mAgencyInfo is set, it also
 * copies in the inspector, pharmacy and patient details. Callers then fill in the measurement
 * through the setters. setSign must run last: it creates a fresh AES key, stores it RSA-encrypted
 * in aesKey, stores the AES-encrypted salt in salt, and signs a map of the current field values
 * with the plain salt. Any field changed after that is not covered by sign.
 */
package com.dortano.multicriteriasdk.entity;

import android.text.TextUtils;
import android.util.Log;

import com.dortano.multicriteriasdk.Constants;
import com.dortano.multicriteriasdk.utils.AesUtils;
import com.dortano.multicriteriasdk.utils.JsonUtils;
import com.dortano.multicriteriasdk.utils.LogUtils;
import com.dortano.multicriteriasdk.utils.Md5;
import com.dortano.multicriteriasdk.utils.RSAUtils;
import com.dortano.multicriteriasdk.utils.SignUtils;
import com.dortano.multicriteriasdk.utils.SystemUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class ResultUploadRequest extends ResultAgencyInfo {

    private String orgId;
    private String deviceMac;
    /**
     * Constant and never reassigned, but still put into the signed map in getSign.
     */
    private final String terminalType = "1";
    private String osVersion;
    private String mobileManufacturer;
    private String mobileType;
    private String sdkVersion;
    private String sn;
    private String timestamp;
    /**
     * Written only by setSign; stays null if setSign is never called or fails before its last
     * step.
     */
    private String sign;
    /**
     * Set once in the constructor: a random UUID with its dashes removed, giving 32 hex
     * characters.
     */
    private String nonce;
    /**
     * Holds the AES-encrypted salt, not the plain salt that was signed; only setSign writes it.
     */
    private String salt;
    /**
     * RSA-encrypted form of the per-request AES key; it is part of the signed map, so setSign must
     * assign it before calling getSign.
     */
    private String aesKey;
    /**
     * Constant that, like terminalType, is included in the signature.
     */
    private final String foodStatus = "3";
    private String heightResult;
    private String weightResult;
    private String testTime;
    private DetectionResultInfo indexData;
    private String originalResult;
    private String dataProtocolCode;
    private String calibrationCode;
    private String hematocrit;

    public String getCalibrationCode() {
        return calibrationCode;
    }

    public void setCalibrationCode(String calibrationCode) {
        this.calibrationCode = calibrationCode;
    }

    public String getHematocrit() {
        return hematocrit;
    }

    public void setHematocrit(String hematocrit) {
        this.hematocrit = hematocrit;
    }

    /**
     * Any exception is caught and logged, so an object is always returned, possibly with only the
     * fields assigned before the failure.
     */
    public ResultUploadRequest(String orgId, String deviceMac, String sn, String dataProtocolCode) {
        super();
        try {
            this.orgId = orgId;
            this.deviceMac = deviceMac;
            this.sn = sn;
            nonce = UUID.randomUUID().toString().replaceAll("-", "");
            // Millisecond clock as a decimal string. It and the nonce are fixed at construction
            // rather than at setSign, so a request built long before signing carries its creation
            // time.
            timestamp = System.currentTimeMillis() + "";
            osVersion = SystemUtil.getSystemVersion();
            mobileManufacturer = SystemUtil.getDeviceBrand();
            mobileType = SystemUtil.getSystemModel();
            sdkVersion = "";
            this.dataProtocolCode = dataProtocolCode;
            // Reads shared static state; when it is null, the agency, patient, height and weight
            // fields are left unset here.
            PharmacyInfo agencyInfo = Constants.mAgencyInfo;
            if (agencyInfo != null) {
                surveyorPhone = agencyInfo.getInspectorPhone();
                detectOrgName = agencyInfo.getPharmacyName();
                detectOrgBusLicense = agencyInfo.getPharmacyLicenseNumber();
                name = agencyInfo.getPatientName();
                sex = agencyInfo.getPatientSex();
                birthday = agencyInfo.getPatientBirthday();
                uid = agencyInfo.getPatientPhone();
                heightResult = agencyInfo.getPatienHeight();
                weightResult = agencyInfo.getPatienWeight();
                // The agency's device SN replaces the constructor argument only when it is
                // non-empty; e.g. argument "A1" with an agency SN of "" keeps "A1".
                if (!TextUtils.isEmpty(agencyInfo.getDeviceSN())) {
                    this.sn = agencyInfo.getDeviceSN();
                }
            }
        } catch (Exception e) {
            LogUtils.e("ResultUploadRequest" + e.getMessage());
        }
    }

    /**
     * 构建签名
     */
    private String getSign(String salt) {
        // Every key is put even when its value is null; how null values are rendered is up to
        // SignUtils.createLinkString. The salt parameter here is the plain salt from setSign, not
        // the encrypted salt field.
        Map<String, Object> objectMap = new HashMap<>();
        objectMap.put("terminalType", terminalType);
        objectMap.put("osVersion", osVersion);
        objectMap.put("mobileManufacturer", mobileManufacturer);
        objectMap.put("mobileType", mobileType);
        objectMap.put("sdkVersion", sdkVersion);
        objectMap.put("orgId", orgId);
        objectMap.put("originalResult", originalResult);
        objectMap.put("sn", sn);
        objectMap.put("deviceMac", deviceMac);
        objectMap.put("nonce", nonce);
        objectMap.put("timestamp", timestamp);
        objectMap.put("aesKey", aesKey);
        objectMap.put("salt", salt);
        objectMap.put("foodStatus", foodStatus);
        objectMap.put("heightResult", heightResult);
        objectMap.put("weightResult", weightResult);
        objectMap.put("testTime", testTime);
        objectMap.put("surveyorPhone", surveyorPhone);
        objectMap.put("detectOrgName", detectOrgName);
        objectMap.put("detectOrgBusLicense", detectOrgBusLicense);
        objectMap.put("name", name);
        objectMap.put("sex", sex);
        objectMap.put("birthday", birthday);
        objectMap.put("uid", uid);
        objectMap.put("dataProtocolCode", dataProtocolCode);
        objectMap.put("calibrationCode", calibrationCode);
        objectMap.put("hematocrit", hematocrit);
        // indexData is serialized to JSON and added only when present, so a request without
        // detection results has no indexData key at all.
        if (null != indexData) {
            objectMap.put("indexData", JsonUtils.toJsonL(indexData));
        }
        String linkString = SignUtils.createLinkString(objectMap);
        // The plain salt sits in the map and is appended once more at the end before the whole
        // string is hashed with Md5.md5_32.
        linkString += "&salt=" + salt;
        return Md5.md5_32(linkString);
    }

    /**
     * One random capital letter followed by the current millisecond clock digits; e.g. a random
     * index of 2 gives "C" followed by the millis.
     */
    private String getSalt() {
        return getRandomNonce() + System.currentTimeMillis();
    }

    private String getRandomNonce() {
        // nextInt(26) yields 0 to 25, so 'A' + num spans 'A' through 'Z'.
        int num = new Random().nextInt(26);
        char ch = (char) ('A' + num);
        return ch + "";
    }

    /**
     * 获取检测结果
     *
     * @return
     */
    public DetectionResultInfo getIndexMap() {
        return indexData;
    }

    public void setIndexMap(DetectionResultInfo indexData) {
        this.indexData = indexData;
    }

    public String getTestTime() {
        return testTime;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }

    public String getOriginalResult() {
        return originalResult;
    }

    public void setOriginalResult(String originalResult) {
        this.originalResult = originalResult;
    }

    public String getHeightResult() {
        return heightResult;
    }

    public void setHeightResult(String heightResult) {
        this.heightResult = heightResult;
    }

    public String getWeightResult() {
        return weightResult;
    }

    public void setWeightResult(String weightResult) {
        this.weightResult = weightResult;
    }

    public String getDataProtocolCode() {
        return dataProtocolCode;
    }

    public void setDataProtocolCode(String dataProtocolCode) {
        this.dataProtocolCode = dataProtocolCode;
    }

    @Override
    public String toString() {
        return "ResultUploadRequest{" +
                "orgId='" + orgId + '\'' +
                ", deviceMac='" + deviceMac + '\'' +
                ", terminalType='" + terminalType + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", mobileManufacturer='" + mobileManufacturer + '\'' +
                ", mobileType='" + mobileType + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", sn='" + sn + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", sign='" + sign + '\'' +
                ", nonce='" + nonce + '\'' +
                ", salt='" + salt + '\'' +
                ", aesKey='" + aesKey + '\'' +
                ", foodStatus='" + foodStatus + '\'' +
                ", heightResult='" + heightResult + '\'' +
                ", weightResult='" + weightResult + '\'' +
                ", testTime='" + testTime + '\'' +
                ", indexData=" + indexData +
                ", originalResult='" + originalResult + '\'' +
                ", dataProtocolCode='" + dataProtocolCode + '\'' +
                '}';
    }

    /**
     * Call after all result setters, because sign covers the field values as they are at this
     * moment. Each call makes a new AES key and salt. On an exception the error is logged and the
     * remaining steps are skipped, while fields already assigned keep their new values.
     */
    public void setSign() {
        try {
            String AESKey = AesUtils.getAESKey();
            // aesKey must be assigned before getSign runs, because the signed map includes it.
            aesKey = RSAUtils.encryptByPublicKey(AESKey, Constants.AUTH_RESULT_RSA_PUBLIC_KEY);
            String saltValue = getSalt();
            // The salt is encrypted with the same AES key that aesKey carries in RSA-encrypted
            // form, while the signature is computed over the plain saltValue.
            salt = AesUtils.encrypt(saltValue, AESKey);
            this.sign = getSign(saltValue);
        } catch (Exception e) {
            Log.e("HttpUtils", e.toString());
        }
    }
}
