/*
 * Reads app metadata, the package name and the signing certificate's SHA-1 from the Application
 * returned by MulticriteriaSDKManager.getApplication, so that Application must be available before
 * any call.
 */
package com.dortano.multicriteriasdk.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dortano.multicriteriasdk.MulticriteriaSDKManager;
import com.dortano.multicriteriasdk.auth.AuthUtils;

public class AppUtils {

    private static final String TAG = AuthUtils.class.getSimpleName();

    /**
     * Returns null when the package lookup fails or no metadata bundle exists, and "" when the
     * bundle lacks the key.
     */
    public static String getApplicationMetaData(String metaData) {
        String data = null;
        try {

            ApplicationInfo appInfo = MulticriteriaSDKManager.getApplication().getPackageManager()
                    .getApplicationInfo(MulticriteriaSDKManager.getApplication().getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                data = appInfo.metaData.getString(metaData,"");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static String getPackageName(){
        return MulticriteriaSDKManager.getApplication().getPackageName();
    }

    /**
     * 获取应用签名的SHA1
     */
    public static String getSignatureSha1() {
        String signatureSha1 = "";
        try {
            PackageManager pm = MulticriteriaSDKManager.getApplication().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed, via EncryptUtil.encryptSHA1ToString. If the
            // lookup fails, the value stays "" and is still logged and returned.
            signatureSha1 = EncryptUtil.encryptSHA1ToString(pi.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "signatureSha1 --------->>>>> " + signatureSha1);
        return signatureSha1;
    }
}
