/*
 * Names the broadcast actions for device connection state, data and detection state, and builds a
 * filter that matches all three.
 */
package com.dortano.multicriteriasdk.entity;

import android.content.IntentFilter;

/**
 * The actions SnDeviceReceiver sends and receives.
 */
public class SnAction {
    public static final String ACTION_DEVICE_CONNECT_STATUS = "sn_action_device_connect_status";
    public static final String ACTION_DEVICE_DATA = "sn_action_device_data";
    public static final String ACTION_DEVICE_DETECTION_STATUS = "sn_action_device_detection_status";

    /**
     * Returns a new filter on each call, so a caller can add actions to it without affecting other
     * callers.
     */
    public static IntentFilter initIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DEVICE_CONNECT_STATUS);
        filter.addAction(ACTION_DEVICE_DATA);
        filter.addAction(ACTION_DEVICE_DETECTION_STATUS);
        return filter;
    }
}
