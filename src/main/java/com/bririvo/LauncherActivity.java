/*
 * Lets the user build a list of devices and then opens MainActivity with it. Bluetooth permissions
 * are requested when the screen is created. btPick opens a PopupWindowSendData over the groups in
 * ExpandableMode.json. Each pick appends that child's device to selected and its name to
 * tvSelected, and btStart sends selected as the "snDevices" extra.
 */
package com.bririvo;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Device selection: each child picked in the pick list adds its device, and Start opens
 * MainActivity with them.
 */
public class LauncherActivity extends AppCompatActivity {
    /**
     * Grows by one device per pick, duplicates included, and nothing here ever clears it. Start
     * therefore passes whatever has been picked so far, which may be nothing.
     */
    private final ArrayList<SNDevice> selected = new ArrayList<>();
    private TextView tvSelected;
    /**
     * Set by openPickList just before the list shows. The pick callback reads this field when it
     * fires, so it uses the latest parse.
     */
    private List<ExpandableMode> groups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // Runs each time the screen is created. On Android 12 and later, the scan and connect
        // permissions are asked for along with fine location.
        requestBluetoothPermissions();
        tvSelected = findViewById(R.id.tvSelected);
        findViewById(R.id.btPick).setOnClickListener(v -> openPickList());
        findViewById(R.id.btStart).setOnClickListener(v -> {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("snDevices", selected);
            startActivity(intent);
        });
    }

    private void requestBluetoothPermissions() {
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        // Request code 1 tags this request in the permission result callback.
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    private void openPickList() {
        // The callback receives group and child positions and looks them up in groups at the
        // moment of the pick.
        PopupWindowSendData pickList = new PopupWindowSendData(this, (group, child) -> {
            ExpandableMode.ChildDataBean picked = groups.get(group).getChildData().get(child);
            selected.add(picked.getDevice());
            tvSelected.append(picked.getChildName() + "\n");
        });
        // The same list the pick list shows, so positions map to the same children.
        groups = JsonUtils.fromJsonList(pickList.readAssetsFile("ExpandableMode.json", this), ExpandableMode.class);
        pickList.show();
    }
}
