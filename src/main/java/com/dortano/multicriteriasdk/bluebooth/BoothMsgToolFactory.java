package com.dortano.multicriteriasdk.bluebooth;

import android.content.Context;

import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.msg.pch.PchMsgTool;
import com.dortano.multicriteriasdk.msg.printer.POSPrinterTool;

/**
 * The classic Bluetooth tool for a device's protocol code, or null when the code has none.
 */
class BoothMsgToolFactory {

    static BaseBoothMsgTool createTool(Context context, SNDevice device) {
        String code = device.getDataProtocolCode();
        if (SNDevice.DEVICE_POS_PRINTER_BLE.equals(code)) {
            return new POSPrinterTool(context, device);
        }
        if (SNDevice.DEVICE_PCH_50_BLE.equals(code) || SNDevice.DEVICE_PCH_100_BLE.equals(code)) {
            return new PchMsgTool(context, device);
        }
        return null;
    }
}
