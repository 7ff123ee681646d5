/*
 * Connects the measuring devices passed in through the intent, plus an optional printer picked out
 * by protocol code, and shows each meter as a row that fills as results arrive. onCreate reads the
 * list, builds the rows in intData, then calls startConnect; the rows must exist first because
 * every callback works through mainAdapter. One SnCallBack parses results and errors into the
 * matching row, reorders rows on connection changes and tracks the printer. While the printer is
 * connected, it prints each new non-QC result automatically. finish and onDestroy release the
 * connections.
 */
package com.bririvo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import com.dortano.multicriteriasdk.MulticriteriaSDKManager;
import com.dortano.multicriteriasdk.SnCallBack;
import com.dortano.multicriteriasdk.auth.AuthUtils;
import com.dortano.multicriteriasdk.bean.BaseDetectionData;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.DeviceDetectionState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SnPrintInfo;
import com.dortano.multicriteriasdk.enumtype.DataStatus;
import com.dortano.multicriteriasdk.utils.LogUtils;
import com.dortano.multicriteriasdk.utils.TimerHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Every device given to the SDK, printer included, while the adapter rows leave the printer
     * out; finish empties it after disconnecting.
     */
    List<SNDevice> snDevices = new ArrayList<>();
    private RecyclerView recyclerView;
    private MainAdapter mainAdapter;
    //打印机设备信息
    private SNDevice snDevicePrint;
    /**
     * True only while the last printer state code was 2; it gates the automatic print.
     */
    private boolean isPrintConnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only logs the SDK authorization result; the screen carries on either way.
        Log.d(TAG, "鉴权结果： "+ AuthUtils.isAuthValid()+"Token值： "+AuthUtils.getAccessToken());
        // getSerializableExtra gives null when the "snDevices" extra is absent, which the check
        // below handles.
        ArrayList<SNDevice> dataList = (ArrayList<SNDevice>) getIntent().getSerializableExtra("snDevices");
        if (dataList == null) {
            Toast.makeText(this, "设备选择不正确", Toast.LENGTH_SHORT).show();
            // The overridden finish runs here too, disconnecting a list that is still empty;
            // return keeps intData and startConnect from running.
            finish();
            return;
        }
        snDevices.addAll(dataList);
        intData();
        startConnect();
    }

    /**
     * Builds one row per device except the printer, whose only trace in the UI is the print
     * buttons' state. The adapter keeps this list object, so callbacks later edit it in place.
     */
    private void intData() {
        List<MainBean> list = new ArrayList<>();
        for (SNDevice snDevice : snDevices) {
            if ("POS_printer_ble".equals(snDevice.getDataProtocolCode())) {
                continue;
            }
            MainBean mainBean = new MainBean();
            mainBean.setSnDevice(snDevice);
            list.add(mainBean);
        }
        mainAdapter = new MainAdapter(this, list);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mainAdapter);
        // Going back also disconnects every device through finish.
        findViewById(R.id.tvBack).setOnClickListener(view->{
            finish();
        });
    }


    /**
     * Every callback below finds its row by MAC address, and only the first matching row is
     * touched.
     */
    private void startConnect() {
        //1 设备连接
        // The printer is connected in the same call as the meters. Its state and print results
        // come through this same callback and are told apart by protocol code.
        MulticriteriaSDKManager.startConnect(snDevices, false, new SnCallBack() {

            @Override
            public void onDataComing(SNDevice snDevice, BaseDetectionData baseDetectionData) {
                // Printer data is the outcome of a print job, not a measurement: it closes the
                // progress dialog, toasts success only for REALTIMESTATUS, then returns before any
                // JSON parsing.
                if ("POS_printer_ble".equals(snDevice.getDataProtocolCode())) {
                    //关闭打印加载动画
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The one-second wait runs on its own thread, so the callback
                                // itself is not held up.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mainAdapter.dialogDismiss();
                        }
                    }).start();

                    if (baseDetectionData.getCode().equals(DataStatus.REALTIMESTATUS.getCode())) {
                        Toast.makeText(MainActivity.this, "Printing successful", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MainActivity.this, "Printing failed", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // The result is JSON text with type, result, testTime and sampleType; a missing
                // key throws, and the catch below logs it and drops the result.
                if (baseDetectionData.getCode().equals(DataStatus.REALTIMESTATUS.getCode())) {
                    try {
                        JSONObject jsonObject = new JSONObject(baseDetectionData.getData());
                        MainBean.DataBean dataBean = new MainBean.DataBean();

                        JSONObject resultResultObj = jsonObject.getJSONObject("result");

                        JSONObject valueObj;
                        // Glucose values sit under the GLU key; other types use their own name,
                        // e.g. type HGB reads result.HGB and is stored as HGB.
                        if (jsonObject.getString("type").equals("bloodGlucose")) {
                            //血糖类型特殊处理
                            valueObj = resultResultObj.getJSONObject("GLU");
                            dataBean.setType("GLU");
                        }else {
                            valueObj = resultResultObj.getJSONObject(jsonObject.getString("type"));
                            dataBean.setType(jsonObject.getString("type"));
                        }



                        dataBean.setUnit(valueObj.getString("unit"));
                        dataBean.setValue(valueObj.getString("value"));
                        dataBean.setTestTime(jsonObject.getString("testTime"));
                        // A sampleType containing the marker text marks a QC result, which is
                        // never printed automatically.
                        if (jsonObject.getString("sampleType").contains("质控")) {
                            dataBean.setQC(true);
                        } else {
                            dataBean.setQC(false);
                        }
                        // Keeps at most three results per row, newest first: a full [c, b, a] plus
                        // d drops a at index 2 and becomes [d, c, b].
                        List<MainBean> mainBeans = mainAdapter.getData();
                        for (int i = 0; i < mainBeans.size(); i++) {
                            if (!snDevice.getMac().equals(mainBeans.get(i).getSnDevice().getMac())) {
                                continue;
                            }
                            if (mainBeans.get(i).getBaseDetectionData() == null) {
                                mainBeans.get(i).setBaseDetectionData(new ArrayList<>());
                            }
                            if (mainBeans.get(i).getBaseDetectionData().size() == 3) {
                                mainBeans.get(i).getBaseDetectionData().remove(2);
                            }
                            mainBeans.get(i).getBaseDetectionData().add(0, dataBean);
                            // Rebinds this row only, which rebuilds its nested result list.
                            mainAdapter.notifyItemChanged(i);
                            break;
                        }
                        //说明打印机连接成功了,并且不是质控结果
                        if (isPrintConnect && !dataBean.isQC()) {
                            //显示打印加载动画
                            mainAdapter.showBundleDialog();
                            // snDevicePrint is non-null here, since isPrintConnect is only set
                            // true right after it is stored.
                            SnPrintInfo snPrintInfo = new SnPrintInfo();
                            //设置打印内容
                            snPrintInfo.setPrintTitle("Dortano");
                            snPrintInfo.setPrintContent("Hemoglobin Test Result Report");
                            snPrintInfo.setTestValue(dataBean.getValue());
                            snPrintInfo.setTestUnit(dataBean.getUnit());
                            snPrintInfo.setTestTime("Test Time: " + TimerHelper.getNowSystemTimeHHMMSS(TimerHelper.stampToLong(dataBean.getTestTime())));
                            snPrintInfo.setSlogan("** Caring for love!");
                            //传入参数
                            MulticriteriaSDKManager.exeCmd(snDevicePrint, snPrintInfo);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                } else if (baseDetectionData.getCode().equals(DataStatus.ERRORSTAYUS.getCode())) {
                    // Errors follow the same three-entry, newest-first path, with errorCode as the
                    // value, a fixed type label and an empty unit; only the results branch above
                    // triggers printing.
                    try {
                        JSONObject jsonObject = new JSONObject(baseDetectionData.getData());
                        MainBean.DataBean dataBean = new MainBean.DataBean();
                        dataBean.setValue(jsonObject.getString("errorCode"));
                        dataBean.setTestTime(jsonObject.getString("testTime"));
                        dataBean.setType("Test error");
                        dataBean.setUnit("");
                        List<MainBean> mainBeans = mainAdapter.getData();
                        for (int i = 0; i < mainBeans.size(); i++) {
                            if (!snDevice.getMac().equals(mainBeans.get(i).getSnDevice().getMac())) {
                                continue;
                            }
                            if (mainBeans.get(i).getBaseDetectionData() == null) {
                                mainBeans.get(i).setBaseDetectionData(new ArrayList<>());
                            }
                            if (mainBeans.get(i).getBaseDetectionData().size() == 3) {
                                mainBeans.get(i).getBaseDetectionData().remove(2);
                            }
                            mainBeans.get(i).getBaseDetectionData().add(0, dataBean);
                            mainAdapter.notifyItemChanged(i);
                            break;
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onDeviceStateChange(SNDevice snDevice, BoothDeviceConnectState boothDeviceConnectState) {
                LogUtils.d(TAG, "onDeviceStateChange: -----snDevice----" + snDevice.toString() + boothDeviceConnectState.toString());
                List<MainBean> beans = mainAdapter.getData();
                // The printer device is remembered as the print target, and its connect flag
                // (state code 2) goes to the adapter, which enables or disables every print button
                // together.
                if ("POS_printer_ble".equals(snDevice.getDataProtocolCode())) {
                    snDevicePrint = snDevice;
                    if (2 == boothDeviceConnectState.getmState()) {
                        isPrintConnect = true;
                    } else {
                        isPrintConnect = false;
                    }
                    mainAdapter.upPrintConnectState(snDevicePrint, isPrintConnect);
                }
                // The printer has no row, so it matches nothing here. A meter moves to the top
                // when connected and to the bottom otherwise; the full redraw is needed because
                // positions shift.
                for (int i = 0; i < beans.size(); i++) {
                    if (!snDevice.getMac().equals(beans.get(i).getSnDevice().getMac())) {
                        continue;
                    }
                    beans.get(i).setBoothDeviceConnectState(boothDeviceConnectState);
                    MainBean bean = beans.get(i);
                    if (2 == boothDeviceConnectState.getmState()) {
                        //连接置顶
                        beans.remove(bean);
                        beans.add(0, bean);
                    } else {
                        //断开置底
                        beans.remove(bean);
                        beans.add(beans.size(), bean);
                    }
                    mainAdapter.notifyDataSetChanged();
                    break;
                }

            }

            @Override
            public void onDetectionStateChange(SNDevice snDevice, DeviceDetectionState deviceDetectionState) {


            }

        });
    }


    /**
     * These lifecycle overrides only call the superclass, so connections stay open while the
     * screen is paused or stopped.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    /**
     * Every close through finish, including the back view and a missing extra, disconnects all
     * devices and clears the list; onDestroy then skips its own disconnect because isFinishing is
     * true.
     */
    @Override
    public void finish() {
        super.finish();
        LogUtils.d(TAG, "finish: ");
        //结束连接
        MulticriteriaSDKManager.disConectDevice(snDevices);
        //没必要在继续设备
        snDevices.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy: ");
        // Recreated by the system without finish(): the new screen connects the devices again.
        if (!isFinishing()) {
            MulticriteriaSDKManager.disConectDevice(snDevices);
        }
    }
}
