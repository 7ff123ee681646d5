/*
 * Sends a fixed byte sequence to a Bluetooth printer as soon as the connection hook runs. preDo
 * first writes ESC @ and then writes the bytes of a fixed text string; dealData and exeCmd are
 * empty, so incoming data and commands are ignored.
 */
package com.dortano.multicriteriasdk.msg.printer;

import android.content.Context;

import com.dortano.multicriteriasdk.bluebooth.BaseBoothMsgTool;
import com.dortano.multicriteriasdk.bluebooth.BluetoothConnection;
import com.dortano.multicriteriasdk.entity.SNDevice;

public class POSPrinterTool extends BaseBoothMsgTool {


    public POSPrinterTool(Context mContext, SNDevice snDevice) {
        super(mContext, snDevice);
    }


    @Override
    protected void preDo(BluetoothConnection connection) {
        // ESC @: initialize printer
        connection.send(new byte[]{0x1b, 0x40});
        // getBytes() uses the platform default charset to encode the text.
        String testText = "sdsdsdsdsdds";
        connection.send(testText.getBytes());
    }



    @Override
    protected void dealData(byte[] datas) {

    }

    @Override
    protected void exeCmd(Object o) {
    }

}
