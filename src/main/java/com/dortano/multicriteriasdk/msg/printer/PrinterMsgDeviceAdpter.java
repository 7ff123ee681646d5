/*
 * Drives a BLE label printer through fixed service, notification and write UUIDs, matching devices
 * by the configured name prefix. executeCmd stores the SnPrintInfo and calls sendLabel, which
 * builds one TSC LabelCommand (layout in setHeadLable and setTestItemLable) and queues it in list.
 * sendData then writes it to the write characteristic. After a one-second pause, a success or
 * failure envelope is sent to SnDeviceReceiver. Incoming notification bytes go to SN_ReceiveLib,
 * and processReceivedCommand reports each received command as a generic real-time message.
 */
package com.dortano.multicriteriasdk.msg.printer;

import android.os.CountDownTimer;

import com.clj.fastble.BleManager;
import com.gprinter.command.EscCommand;
import com.gprinter.command.GpCom;
import com.gprinter.command.GpUtils;
import com.gprinter.command.LabelCommand;
import com.dortano.R;
import com.dortano.multicriteriasdk.MulticriteriaSDKManager;
import com.dortano.multicriteriasdk.bean.BaseDetectionData;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.blebooth.BleCenterManager;
import com.dortano.multicriteriasdk.blebooth.DefaultDeviceAdapter;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SnPrintInfo;
import com.dortano.multicriteriasdk.enumtype.DataStatus;
import com.dortano.multicriteriasdk.msg.SN_ReceiveLib;
import com.dortano.multicriteriasdk.msg.SnDeviceReceiver;
import com.dortano.multicriteriasdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

// POS打印服务
public class PrinterMsgDeviceAdpter extends DefaultDeviceAdapter {

    private static final String TAG = PrinterMsgDeviceAdpter.class.getSimpleName();
    private SNDevice snDevice;
    /**
     * Queue of pending label commands; sendData always sends the head, removing it only when the
     * printer was connected.
     */
    private List<LabelCommand> list = new ArrayList<>();
    private final BleCenterManager bleCenterManager;
    private final SN_ReceiveLib sn_receiveLib;


    public PrinterMsgDeviceAdpter(BleCenterManager bleCenterManager, SNDevice snDevice) {
        super(bleCenterManager);
        this.snDevice = snDevice;
        this.bleCenterManager = bleCenterManager;
        // The receive library gets this adapter, so parsed printer replies come back through this
        // class's callbacks.
        sn_receiveLib = new SN_ReceiveLib(this);
    }

    @Override
    public UUID[] serverUUIDs() {
        return new UUID[]{UUID.fromString(SERVER_UUID)};
    }

    @Override
    public UUID[] notificationUUIDs() {
        return new UUID[]{UUID.fromString(NOTIFICATION_UUID)};
    }


    @Override
    public String[] supportedNameRegExps() {
        return new String[0];
    }

    @Override
    public String[] supportedNames() {
        // Concatenating with "" turns a null prefix into the literal name "null" instead of a null
        // array entry.
        return new String[]{"" + snDevice.getBleNamePrefix()};
    }

    @Override
    public SNDevice getBleDeviceTypeEnum() {
        return snDevice;
    }

    private final String SERVER_UUID = "49535343-FE7D-4AE5-8FA9-9FAFD205E455";
    private final String NOTIFICATION_UUID = "49535343-1E4D-4BD9-BA61-23C647249616";
    private final String WRITE_UUID = "49535343-8841-43F4-A8D4-ECBE34729BB3";

    @Override
    public UUID[] indicatorUUIDs() {
        return null;
    }

    /**
     * 打印
     */
    @Override
    public void executeCmd(Object o) {
        printInfo=null;
        // Throws ClassCastException if the command is not an SnPrintInfo; the field keeps the last
        // job for the layout methods.
        printInfo = (SnPrintInfo) o;
        sendLabel();
    }

    private SnPrintInfo printInfo;

    /**
     * Runs on the caller's thread and blocks it for about one second before reporting the outcome.
     */
    void sendLabel() {
        list.clear();
        GpCom.ERROR_CODE result = GpCom.ERROR_CODE.FAILED;
        LabelCommand tsc = new LabelCommand();
        list.add(tsc);
        // With no print info, the empty command is still sent and its outcome reported.
        if (printInfo != null) {
            int step = 100;
            int height = 240;

            setHeadLable(tsc);
            LogUtils.d(TAG, "----------height---------: " + height);
            LogUtils.d(TAG, "----------height11---------: " + height + step);
            setTestItemLable(tsc, height);

        }
        // Only the first queued command is sent, and success only means the printer was connected
        // at send time.
        result = sendData(list.get(0));
        try {
            BaseDetectionData baseData = new BaseDetectionData();
            if (result != GpCom.ERROR_CODE.SUCCESS) {
                baseData.setCode(DataStatus.ERRORSTAYUS.getCode());
                baseData.setMsg(MulticriteriaSDKManager.getString(R.string.print_fail));
                LogUtils.d(TAG, "sendLabel: " + GpCom.getErrorText(result));
            } else {
                baseData.setCode(DataStatus.REALTIMESTATUS.getCode());
                baseData.setMsg(MulticriteriaSDKManager.getString(R.string.print_success));

            }
            // On success the message comes from print_success, on failure from print_fail; the
            // data field stays empty.
            Thread.sleep(1000);
            SnDeviceReceiver.sendDeviceData(bleCenterManager.getmContext(), snDevice, null, baseData);


        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, "sendLabel: " + e.toString());
        }

    }

    /**
     * Appends the test value at x 15 and the unit at x 170 on the same row height; the returned
     * step is not used by sendLabel.
     */
    private int setTestItemLable(LabelCommand
                                         tsc, int height) {
        int step = 40;
        tsc.addText(15, height, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, printInfo.getTestValue());
        height += 0;
        tsc.addText(170, height, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, printInfo.getTestUnit());
        return step;
    }

    /*
        String printTitle
                标题打印
        string	printContent
                正文打印
        string	testValue
                数据打印
        string	testUnit
                单位
        string	testTime
                时间
        string	slogan
                落款*/
    private void setHeadLable(LabelCommand tsc) {
        //设置标签尺寸
        tsc.addSize(55, 100);
        //设置标签间隙
        tsc.addGap(2);
        //设置打印方向
        tsc.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL);
        //设置原点坐标
        tsc.addReference(0, 0);
        //撕纸模式开启
        tsc.addTear(EscCommand.ENABLE.ON);
        // 设置打印浓度
        tsc.addDensity(LabelCommand.DENSITY.DNESITY12);
        // 打印标签前清除缓存区
        tsc.addCls();

        String printTitle = printInfo.getPrintTitle();
        tsc.addText(90, 50, LabelCommand.FONTTYPE.FONT_2, LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_2, LabelCommand.FONTMUL.MUL_2, printTitle);
        tsc.addText(20, 150, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, printInfo.getPrintContent());
        int sx = 100;
        // Test value at triple size; the unit is placed after it using a fixed width per
        // character.
        tsc.addText(sx, 230, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_3, LabelCommand.FONTMUL.MUL_3, printInfo.getTestValue());
        // A null test value throws NullPointerException here.
        int length = printInfo.getTestValue().length();
        int charWidth = 38;
        // The loop equals sx = 100 + 38 × length; for a value "5.6" (3 characters) the unit starts
        // at x 214.
        for (int i = 0; i < length; i++) {
            sx = sx + charWidth;
        }
        tsc.addText(sx, 275, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, printInfo.getTestUnit());
        tsc.addText(20, 350, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, printInfo.getTestTime());
        tsc.addText(150, 400, LabelCommand.FONTTYPE.SIMPLIFIED_CHINESE, LabelCommand.ROTATION.ROTATION_0,
                LabelCommand.FONTMUL.MUL_1, LabelCommand.FONTMUL.MUL_1, printInfo.getSlogan());

        // 打印标签
        tsc.addPrint(1, 1);
        // 打印标签后 蜂鸣器响
        tsc.addSound(2, 100);
        // Appends a cash-drawer pulse command after the print and beep commands.
        tsc.addCashdrwer(LabelCommand.FOOT.F5, 255, 255);
    }

    /*
     * 发送TSC打印指令
     * */
    private GpCom.ERROR_CODE sendData(LabelCommand tsc) {
        // A printer that is not connected cannot print; a failed write is only logged.
        GpCom.ERROR_CODE result = BleManager.getInstance().isConnected(snDevice.getMac()) ? GpCom.ERROR_CODE.SUCCESS : GpCom.ERROR_CODE.FAILED;

        {
            // 发送打印标签命令到打印机
            final byte[] datas = GpUtils.ByteTo_byte(tsc.getCommand());
            // Every job goes through the single fixed write characteristic.
            UUID writeUUid = UUID.fromString(this.WRITE_UUID);
            writeCharacteristic(writeUUid, datas);

            if (result == GpCom.ERROR_CODE.SUCCESS) {
                list.remove(list.get(0));
                if (!list.isEmpty()) {
                    // Each remaining queued command is sent 2 seconds later, chaining through
                    // recursive sendData calls until the queue empties; a disconnected send stops
                    // the chain.
                    new CountDownTimer(2000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            sendData(list.get(0));
                        }
                    }.start();
                }
            }
        }
        return result;
    }

    @Override
    public DeviceDetectionData parseData(UUID uuid, byte[] characteristic) {
        // Bytes are fed one at a time so the receive library can rebuild frames split across
        // notifications; null means no detection data is produced here.
        for (int i = 0; i < characteristic.length; i++) {
            sn_receiveLib.receiveParseByte(characteristic[i]);
        }
        return null;
    }

    @Override
    public void processData(UUID service, byte[] characteristic) {
    }

    @Override
    public void processReceivedCommand(byte[] processReceivedData, byte[] response) {

        // Every received command produces the same fixed message, with no raw bytes attached.
        BaseDetectionData baseData = new BaseDetectionData();
        baseData.setCode(DataStatus.REALTIMESTATUS.getCode());
        baseData.setMsg("接收打印机数据");

        SnDeviceReceiver.sendDeviceData(
                mBleCenterManager.getmContext(),
                snDevice,
                null,
                baseData);

    }
}
