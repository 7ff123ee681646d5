/*
 * Holds SDK-wide settings as static fields: an auth flag, server endpoints, key material,
 * signature fingerprints and the current pharmacy info. Two fields change at runtime:
 * BroadCastmanager rewrites AUTH_RESULT_RSA_PUBLIC_KEY in place during init, and
 * MulticriteriaSDKManager.setAgencyInfo sets mAgencyInfo.
 */
package com.dortano.multicriteriasdk;

import com.dortano.multicriteriasdk.entity.PharmacyInfo;

public class Constants {
    public static boolean isAuth = true;
    public static final boolean DEBUG = false;

    public static final String ACCESSS_KEY_META_KEY = "sino_minute_access_key";
    public static final String DORTANO_LOCAL_APPKEY = "DORTANO_APPKEY";

    /**
     * Not final because BroadCastmanager replaces it with its converted form on init; its value
     * differs before and after that step.
     */
    public static String AUTH_RESULT_RSA_PUBLIC_KEY = "KFCaGT0XSHzGEQi1HOVTETVBR1IKDWPXqIFTpYSqGP2GdQbUzovjFVP9jvgncH9t/oaztUbDDy8t4QklWr//gh3kmQXdKP4FBzz3P7QvitTGeRimLtW4xDfQUBBJWdEt3bIRKCj/EnG4i58ygiaRm2odzh74Ux1WzHs1YaS5zGfBXNwQDTfMfPxTHDJwaxQlLfX0lH7XL7TTSPxTaMHJXASU";

    public static final String bleName = "BDE_WEIXIN_TTM";


    //标准身体数据获取
    public static final String GET_STANDERD_BODYDTATA = "https://tp.partner.example/quick-app/api/getStandardBodyData?";

    public static final String RELEASE_SIGN = "A5EBAB0AFEE126ADA670435250BA58D60D038036";
    public static final String DEBUG_SIGN = "A374C703D4D86CEDD6A78EEA466A1E1D3D837E55";

    //鉴权
    private static final String BASE_URL ="https://iot.vendor.example";
    /**
     * Built from BASE_URL, so changing the host moves this endpoint and RESULT_UPLOAD_URL
     * together.
     */
    public static final String AuthUrl =BASE_URL+"/api/sino-deviceaccess/sdk/authentication";
    //结果上传
    public static final String RESULT_UPLOAD_URL = BASE_URL+"/api/sino-deviceaccess/sdk/upload-detect-record";




    /**
     * Null until setAgencyInfo is called; any code that reads it must handle that case.
     */
    public static PharmacyInfo mAgencyInfo;


}
