package com.dortano.multicriteriasdk.auth;

import android.text.TextUtils;

import com.dortano.multicriteriasdk.Constants;
import com.dortano.multicriteriasdk.utils.AppUtils;

/**
 * The app's access key comes from its manifest meta-data; nothing here makes one up.
 */
public class AuthUtils {

    /**
     * The access key the app declares under Constants.ACCESSS_KEY_META_KEY, or null.
     */
    public static String getAccessToken() {
        String key = AppUtils.getApplicationMetaData(Constants.ACCESSS_KEY_META_KEY);
        return TextUtils.isEmpty(key) ? null : key;
    }

    public static boolean isAuthValid() {
        return Constants.isAuth && getAccessToken() != null;
    }

    /**
     * True when the app is signed with the maker's own release or debug key.
     */
    public static boolean isSinoApp() {
        String sha1;
        try {
            sha1 = AppUtils.getSignatureSha1();
        } catch (RuntimeException e) {
            return false;
        }
        return Constants.RELEASE_SIGN.equals(sha1) || Constants.DEBUG_SIGN.equals(sha1);
    }
}
