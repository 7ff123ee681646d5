package com.dortano.multicriteriasdk.bluebooth;

import android.content.Context;
import android.text.TextUtils;

import com.dortano.multicriteriasdk.entity.ResutInfo;
import com.dortano.multicriteriasdk.entity.SNDevice;

import java.util.UUID;

/**
 * One classic Bluetooth device's protocol. BlueboothConnectTask connects the socket, runs preDo
 * once per connection and hands every received chunk to dealData. Commands a device does not
 * take do nothing.
 */
public abstract class BaseBoothMsgTool {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    protected Context mContext;
    protected SNDevice snDevice;

    public BaseBoothMsgTool(Context context, SNDevice snDevice) {
        this.mContext = context;
        this.snDevice = snDevice;
    }

    protected abstract void preDo(BluetoothConnection connection);

    protected abstract void dealData(byte[] data);

    protected abstract void exeCmd(Object cmd);

    /**
     * The RFCOMM service to connect to, the serial port by default.
     */
    public UUID getUUID() {
        return SERIAL_PORT;
    }

    /**
     * True when the tool reads the connection's stream itself, so the task neither reports the
     * connection nor subscribes to the stream.
     */
    public boolean hasObserveByteStream() {
        return false;
    }

    public void connected() {
    }

    public void dealConnectError() {
    }

    public void setTime(long timeInMillis) {
    }

    public void startMeasuring() {
    }

    public void getHistoryData(String data) {
    }

    public void clearHistoryData() {
    }

    public void clearHistoryData(String data) {
    }

    /**
     * Null only when there is no value and no unit; a null unit is left unset.
     */
    protected ResutInfo setResut(String value, String unit) {
        if (TextUtils.isEmpty(value) && unit == null) {
            return null;
        }
        ResutInfo resutInfo = new ResutInfo();
        resutInfo.setValue(value);
        if (unit != null) {
            resutInfo.setUnit(unit);
        }
        return resutInfo;
    }
}
