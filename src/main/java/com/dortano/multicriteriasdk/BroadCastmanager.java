/*
 * Keeps one local-broadcast receiver that passes device events to an SnCallBack, and converts the
 * bundled public key in Constants when init runs. init stores the context that addSnDeviceCallback
 * later uses to get the LocalBroadcastManager, so init must come before the first callback is
 * added. finish unregisters the receiver and clears its callbacks, and the next
 * addSnDeviceCallback then registers a new receiver.
 */
package com.dortano.multicriteriasdk;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.dortano.multicriteriasdk.entity.SnAction;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.LogUtils;
import com.dortano.multicriteriasdk.utils.SecretUtils;

class BroadCastmanager {
    private LocalBroadcastManager lbm;
    private Context mContext;
    private SnDeviceReceiver snDeviceReceiver;
    private final static String TAG=BroadCastmanager.class.getSimpleName();

    /**
     * Creates the shared instance lazily on the first call and returns the same object after that.
     */
    public static BroadCastmanager getInstance() {
        if (SingletonHolder.instance == null) {
            SingletonHolder.instance = new BroadCastmanager();
        }
        return SingletonHolder.instance;
    }
    public void init(Context context){
        this.mContext = context;
        // The key conversion happens here, so Constants.AUTH_RESULT_RSA_PUBLIC_KEY should not be
        // read before some init call has run.
        setKey();
    }

    // The bundled public key is stored encoded; decode it once on first init.
    private void setKey(){
        if (Constants.AUTH_RESULT_RSA_PUBLIC_KEY.startsWith("K")){
            Constants.AUTH_RESULT_RSA_PUBLIC_KEY = SecretUtils.encryptAndDecrypt(Constants.AUTH_RESULT_RSA_PUBLIC_KEY,2);
        }
    }

    public void addSnDeviceCallback(SnCallBack back) {
        // The receiver is registered once per lifetime; later calls only hand the new callback to
        // the receiver that already exists.
        if (snDeviceReceiver == null) {
            lbm = LocalBroadcastManager.getInstance(mContext);
            snDeviceReceiver = new SnDeviceReceiver();
            LogUtils.d("registerReceiver 注册reg ");
            lbm.registerReceiver(snDeviceReceiver, SnAction.initIntentFilter());
        }
        snDeviceReceiver.setSnCallBack(back);
    }

    public void finish() {
        LogUtils.d(TAG, "finish: ");
        if (lbm != null && snDeviceReceiver != null) {
            lbm.unregisterReceiver(snDeviceReceiver);
            snDeviceReceiver.removeAllCallBack();
        }
        // Both fields are nulled even when nothing was registered, so the next addSnDeviceCallback
        // always rebuilds and re-registers the receiver.
        lbm = null;
        snDeviceReceiver = null;
    }

    private static class SingletonHolder {
        private static BroadCastmanager instance;
    }
}
