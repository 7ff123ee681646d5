/*
 * Bluetooth LE adapter that declares service fff0 and notification characteristic fff4, and passes
 * each notification to the single shared CardioCbekBlack parser. Fragments that do not complete a
 * record produce nothing. A completed record is wrapped with the real-time status code and JSON
 * data and broadcast through SnDeviceReceiver. No commands are sent to the device.
 */
package com.dortano.multicriteriasdk.msg.cardiocbek;

import com.dortano.multicriteriasdk.bean.BaseDetectionData;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleCenterManager;
import com.dortano.multicriteriasdk.blebooth.DefaultDeviceAdapter;
import com.dortano.multicriteriasdk.blebooth.EasyBleException;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.enumtype.DataStatus;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.ByteUtil;
import com.dortano.multicriteriasdk.utils.JsonUtils;
import com.dortano.multicriteriasdk.utils.LogUtils;

import java.util.UUID;

public class CardioCbekDeviceAdapter extends DefaultDeviceAdapter {

    private  final  static String TAG = CardioCbekDeviceAdapter.class.getSimpleName();
    public static String UUID_CHARACTERISTIC_SERVER = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static String UUID_CHARACTERISTIC_CARDIOCHEK = "0000fff4-0000-1000-8000-00805f9b34fb";//传输数据特征值
    public static String UUID_DESCRIPTOR_CARDIOCHEK = "00002902-0000-1000-8000-00805f9b34fb";//传输数据特征值描述值
    private SNDevice snDevice;
    public CardioCbekDeviceAdapter(BleCenterManager bleCenterManager,SNDevice snDevice) {
        super(bleCenterManager);
        // The device entry supplies the name prefix used for matching and is handed back as this
        // adapter's device type.
        this.snDevice = snDevice;
    }

    @Override
    public DeviceDetectionData parseData(UUID characterUuid, byte[] data) {
        LogUtils.d(TAG, "parseData:");
        if (data != null && data.length > 0) {
            BaseDetectionData baseDetectionData = new BaseDetectionData();
            try {
                // getInstance returns one parser whose buffer is static, so every adapter instance
                // feeds the same buffer.
                DeviceDetectionData deviceDetectionData = CardioCbekBlack.getInstance().parse(data);
                if (deviceDetectionData != null) {
                    baseDetectionData.setMsg(DataStatus.REALTIMESTATUS.getDesc());
                    baseDetectionData.setCode(DataStatus.REALTIMESTATUS.getCode());
                    baseDetectionData.setData(JsonUtils.toJsonL(deviceDetectionData));
                    // The hex string passed along is only this last notification, not the whole
                    // record.
                    SnDeviceReceiver.sendDeviceData(mBleCenterManager.getmContext(),snDevice, ByteUtil.bytes2HexString(data),baseDetectionData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Always null, because results reach callers only through the broadcast above.
        return null;
    }

    @Override
    public void executeCmd(Object cmd) throws EasyBleException {


    }

    @Override
    public UUID[] serverUUIDs() {

        return new UUID[]{UUID.fromString(UUID_CHARACTERISTIC_SERVER)};
    }

    @Override
    public UUID[] notificationUUIDs() {

        return new UUID[]{UUID.fromString(UUID_CHARACTERISTIC_CARDIOCHEK)};
    }

    @Override
    public UUID[] indicatorUUIDs() {

        // Null means no characteristics are subscribed for indications.
        return null;
    }


    @Override
    public void processData(UUID uuid, byte[] data) {

    }

    @Override
    public String[] supportedNames() {

        // Appending "" turns a null prefix into the text "null", not a null entry.
        return new String[]{snDevice.getBleNamePrefix()+""};
    }

    @Override
    public String[] supportedNameRegExps() {
        // An empty array means no names are matched by regular expression.
        return new String[0];
    }

    @Override
    public SNDevice getBleDeviceTypeEnum() {
        return snDevice;
    }
}
