/*
 * Binds one row per measuring device: name, BLE name prefix, image, connection label, a nested
 * list of recent results and a print button. MainActivity edits the shared MainBean list in place
 * and calls the notify methods. upPrintConnectState pushes the printer device and the flag that
 * enables all print buttons together. The single progress dialog is opened by showBundleDialog,
 * from a button or from the automatic print, and closed by dialogDismiss when the printer answers.
 */
package com.bririvo;

import android.app.AlertDialog;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dortano.multicriteriasdk.MulticriteriaSDKManager;
import com.dortano.multicriteriasdk.entity.BoothDeviceConnectState;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.entity.SnPrintInfo;
import com.dortano.multicriteriasdk.utils.TimerHelper;

import java.util.ArrayList;
import java.util.List;

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.ViewHolder> {
    //适配器数据
    public List<MainBean> deviceList;
    private MainActivity mainActivity;
    private boolean printConnectState;
    private SNDevice snDevicePrint;
    /**
     * The current progress dialog; null until the first print.
     */
    private AlertDialog alertDialog;

    /**
     * @param mainActivity 所属界面
     * @param deviceList   测量设备信息
     */
    public MainAdapter(MainActivity mainActivity, List<MainBean> deviceList) {
        this.deviceList = deviceList;
        this.mainActivity = mainActivity;
        notifyDataSetChanged();
    }

    public List<MainBean> getData() {
        return deviceList;
    }

    /**
     * Runs on each printer state change and redraws every row, since each print button depends on
     * the flag.
     */
    public void upPrintConnectState(SNDevice snDevicePrint, boolean printConnectState) {
        this.snDevicePrint = snDevicePrint;
        this.printConnectState = printConnectState;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row inflates the same layout; the viewType argument is not used.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adpter_device_state, viewGroup, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        SNDevice snDevice = deviceList.get(i).getSnDevice();
        if (snDevice != null) {
            // Rows for the device named by this literal hide the print button and its divider.
            if (snDevice.getName().equals("Safe AQ max Ⅱ")) {
                viewHolder.line.setVisibility(View.GONE);
                viewHolder.print.setVisibility(View.GONE);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
                viewHolder.print.setVisibility(View.VISIBLE);
            }
            viewHolder.name.setText(snDevice.getName());
            // A null or empty prefix shows as empty text.
            viewHolder.mac.setText(TextUtils.isEmpty(snDevice.getBleNamePrefix()) ? "" : snDevice.getBleNamePrefix());
            // Without an image URL a default icon shows; with one, a local drawable is chosen by
            // protocol code and the URL itself is never loaded.
            if (snDevice.getImageUrl() == null || TextUtils.isEmpty(snDevice.getImageUrl())) {
                Glide.with(mainActivity).load(R.drawable.ic_launcher_foreground).into(viewHolder.imageView);
            } else {
                if ("POS_printer_ble".equals(snDevice.getDataProtocolCode())) {
                    Glide.with(mainActivity).load(R.drawable.a169d77076347634).into(viewHolder.imageView);
                } else {
                    Glide.with(mainActivity).load(R.drawable.d1128d393eef289ce2bcf8a7cdc22dd9).into(viewHolder.imageView);
                }
            }
        }
        BoothDeviceConnectState boothDeviceConnectState = deviceList.get(i).getBoothDeviceConnectState();
        // Before the first state callback this row's label is cleared.
        if (boothDeviceConnectState == null) {
            viewHolder.connectState.setText("");
        } else {
            // State code 2 is shown as connected; every other code is shown as disconnected.
            if (2 == boothDeviceConnectState.getmState()) {
                viewHolder.connectState.setText("Connected");
                viewHolder.connectState.setTextColor(Color.parseColor("#20974F"));
            } else {
                viewHolder.connectState.setText("Disconnected");
                viewHolder.connectState.setTextColor(Color.parseColor("#D40D00"));
            }
        }
        //小数据
        List<MainBean.DataBean> baseDetectionData = deviceList.get(i).getBaseDetectionData();
        // A new nested adapter is made on each bind, so the inner list reflects the row's current
        // results; a null or empty list shows no lines.
        MainDataAdapter mainDataAdapter = new MainDataAdapter();
        viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(mainActivity));
        viewHolder.recyclerView.setAdapter(mainDataAdapter);
        if (baseDetectionData == null || baseDetectionData.isEmpty()) {
            mainDataAdapter.setData(new ArrayList<>());
        } else {
            mainDataAdapter.setData(baseDetectionData);
        }
        //判断打印按钮是否能点击
        if (printConnectState) {
            // The button follows the printer flag alone, not whether this row has results.
            viewHolder.print.setBackgroundResource(R.drawable.bt_corners_red);
            viewHolder.print.setEnabled(true);
        } else {
            viewHolder.print.setBackgroundResource(R.drawable.bt_corners_cc);
            viewHolder.print.setEnabled(false);
        }
        // The listener holds this bind's list, and MainActivity edits that list in place. A click
        // therefore prints entry 0, the newest as of the click, while an empty list only shows a
        // toast.
        viewHolder.print.setOnClickListener(v -> {
            //先判断数据,区分打印的机制
            if (baseDetectionData == null || baseDetectionData.isEmpty()) {
                Toast.makeText(mainActivity, "Data is empty", Toast.LENGTH_SHORT).show();
                return;
            }
            // Shown before sending, so it stays up until the printer's result callback closes it.
            showBundleDialog();
            SnPrintInfo snPrintInfo = new SnPrintInfo();

            //设置打印内容
            snPrintInfo.setPrintTitle("Dortano");
            snPrintInfo.setPrintContent("Hemoglobin Test Result Report");
            snPrintInfo.setTestValue(baseDetectionData.get(0).getValue());
            snPrintInfo.setTestUnit(baseDetectionData.get(0).getUnit());
            snPrintInfo.setTestTime("Test Time: " + TimerHelper.getNowSystemTimeHHMMSS(TimerHelper.stampToLong(baseDetectionData.get(0).getTestTime())));
            snPrintInfo.setSlogan("** Caring for love!");
            //传入参数
            MulticriteriaSDKManager.exeCmd(snDevicePrint, snPrintInfo);
        });
    }

    /**
     * Does nothing before the first dialog exists.
     */
    public void dialogDismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Returning while a dialog is showing keeps a single dialog when manual and automatic prints
     * overlap; otherwise a new cancelable one replaces the old reference.
     */
    public void showBundleDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mainActivity, R.style.common_dialog);
        View view = mainActivity.getLayoutInflater().inflate(R.layout.dialog_peint_device, null);
        dialogBuilder.setView(view).setCancelable(true);
        alertDialog = dialogBuilder.create();
        alertDialog.show();
    }


    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return deviceList == null ? 0 : deviceList.size();
    }

    /**
     * Holds one row's views, looked up once per inflated layout.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name;

        private TextView mac;

        private ImageView imageView;

        private TextView connectState;

        private RecyclerView recyclerView;

        private Button print;
        private View line;

        ViewHolder(View itemView) {
            super(itemView);
            this.name = itemView.findViewById(R.id.tvName);
            this.mac = itemView.findViewById(R.id.tvMac);

            this.imageView = itemView.findViewById(R.id.image);
            this.connectState = itemView.findViewById(R.id.tvConnectState);
            this.recyclerView = itemView.findViewById(R.id.recyclerView);
            this.print = itemView.findViewById(R.id.btPrint);
            line = itemView.findViewById(R.id.line1);
        }

    }
}
