package com.bririvo;

import android.app.Application;

import com.dortano.multicriteriasdk.MulticriteriaSDKManager;

/**
 * Starts the SDK for the whole process.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MulticriteriaSDKManager.init(this);
    }
}
