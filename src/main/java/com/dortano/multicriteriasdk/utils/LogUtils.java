/*
 * Sends every log call through log, which writes the line to logcat at the given priority and then
 * passes it to mLogListener if one is set; the one-argument d and e use the tag MulticriteriaSDK.
 */
package com.dortano.multicriteriasdk.utils;

import android.util.Log;

/**
 * Logs to logcat, and hands every line to mLogListener when one is set.
 */
public class LogUtils {

    private static final String TAG = "MulticriteriaSDK";

    public interface LogListener {
        void onLog(int priority, String tag, String msg);
    }

    public static LogListener mLogListener;

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    private static void log(int priority, String tag, String msg) {
        // String.valueOf turns a null msg into the text "null" for logcat, while the listener
        // still receives the original null.
        Log.println(priority, tag, String.valueOf(msg));
        // The public field is read once into a local, so a listener cleared by another thread
        // between the check and the call cannot cause a null call.
        LogListener listener = mLogListener;
        if (listener != null) {
            listener.onLog(priority, tag, msg);
        }
    }
}
