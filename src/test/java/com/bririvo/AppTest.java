/*
 * Drives the app's launcher and main screens under Robolectric, with a meter and a receipt printer
 * put in range through StandInDevice and StandInPrinter. Helpers build the start intent, lay out
 * the RecyclerViews so their view holders exist, and read rows back as text. Frames made by
 * snFrame are sent into a connected meter, and the tests check rows, readings, colours, toasts and
 * the printed receipt. Effects that arrive later, such as connection, image loading and printing,
 * are checked through await with a label and a condition.
 */
package com.bririvo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.clj.fastble.StandInDevice;
import com.dortano.multicriteriasdk.SdkTestSupport;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.printer.sdk.StandInPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest extends SdkTestSupport {
    /**
     * The launcher test asserts that its first pick carries this address.
     */
    static final String HB_METER = "00:11:22:33:44:01";
    static final String PRINTER = "00:11:22:33:44:F1";

    /**
     * Picks children in the launcher's pick list and presses Start; returns the intent it sent.
     */
    static Intent pickAndStart(LauncherActivity launcher, int[][] picks) {
        for (int[] pick : picks) {
            launcher.findViewById(R.id.btPick).performClick();
            // Each pick opens a new dialog, so the list is looked up in the latest dialog every
            // time.
            ExpandableListView list = ShadowDialog.getLatestDialog().findViewById(R.id.exlistView);
            // A child has a flat position only once its group is expanded, so the group is
            // expanded first; pick {1, 0} is group 1, child 0.
            list.expandGroup(pick[0]);
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(pick[0], pick[1])), 0);
        }
        launcher.findViewById(R.id.btStart).performClick();
        // Robolectric records the started intent instead of opening the activity, so the caller
        // can inspect it.
        return shadowOf(launcher).getNextStartedActivity();
    }

    static MainActivity startMain(SNDevice... devices) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
        // The devices travel as a serializable ArrayList under "snDevices", the same extra the
        // launcher test reads back.
        intent.putExtra("snDevices", new ArrayList<>(Arrays.asList(devices)));
        // setup runs create, start and resume, so the returned screen is already live.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static SNDevice meter(String mac, String name) {
        // Passes "2000" as the third argument to device, where printer passes null.
        SNDevice device = device(SNDevice.DEVICE_SINO_STANDARD_BLE_01, mac, "2000");
        device.setName(name);
        return device;
    }

    static SNDevice printer() {
        SNDevice device = device(SNDevice.DEVICE_POS_PRINTER_BLE, PRINTER, null);
        device.setName("Receipt printer");
        return device;
    }

    /**
     * A printer in range and paired, as the system reports it.
     */
    static StandInPrinter printerInRange() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER);
        // The bond state is set on the Robolectric shadow of the system's device for PRINTER
        // before StandInPrinter puts that address in range.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        return StandInPrinter.inRange(PRINTER);
    }

    /**
     * An HGB reading of the multi-function meter: value raw/10 g/dL, sample nibble 0 (blood) or 1
     * (QC liquid).
     */
    static byte[] hgbFrame(int raw, int sample) {
        // The %04X field carries raw, so 145 becomes 0091 and shows as 14.5 g/dL; the %02X field
        // is 0x10 | sample, so sample 1 becomes 11. All other bytes are fixed, so every reading
        // carries the same test time.
        return snFrame(String.format("2000 04 0001 180305 0E0700 00000000 00 00 0B %04X %02X 06 00 2D 00 05", raw, 0x10 | sample));
    }

    static View row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // A RecyclerView creates view holders only after measure and layout, so the list is laid
        // out at 1080 by 4000 pixels before each lookup; findViewHolderForAdapterPosition gives
        // null for a row that was not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        // The cast means id must name a TextView inside row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The readings a row shows, as "type value unit".
     */
    static List<String> readings(View row) {
        RecyclerView inner = row.findViewById(R.id.recyclerView);
        // The row's inner list is laid out the same way, 1000 pixels high, before its items are
        // read.
        inner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        inner.layout(0, 0, 1080, 1000);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < inner.getAdapter().getItemCount(); i++) {
            View item = inner.findViewHolderForAdapterPosition(i).itemView;
            // Type and value are joined with no space, and the unit follows one space, so an empty
            // unit leaves a trailing space, as in "Test error E-7 ".
            shown.add(text(item, R.id.tvType) + text(item, R.id.tvValue) + " " + text(item, R.id.tvUnit));
        }
        return shown;
    }

    @Test
    public void launcherPicksDevicesFromTheListAndOpensMain() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Launch must request BLUETOOTH_CONNECT among its runtime permissions.
        assertTrue(Arrays.asList(shadowOf(launcher).getLastRequestedPermission().requestedPermissions)
                .contains(android.Manifest.permission.BLUETOOTH_CONNECT));
        launcher.findViewById(R.id.btPick).performClick();
        ExpandableListView list = ShadowDialog.getLatestDialog().findViewById(R.id.exlistView);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Printers", ((ExpandableMode) list.getExpandableListAdapter().getGroup(1)).getGroupName());
        // The dialog opened only for inspection is dismissed, so pickAndStart opens its own.
        ShadowDialog.getLatestDialog().dismiss();

        // {0, 0} picks the first meter and {1, 0} the first printer, and the extra keeps that
        // order.
        Intent intent = pickAndStart(launcher, new int[][]{{0, 0}, {1, 0}});
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<SNDevice> devices = (List<SNDevice>) intent.getSerializableExtra("snDevices");
        assertEquals(2, devices.size());
        assertEquals(SNDevice.DEVICE_SINO_STANDARD_BLE_01, devices.get(0).getDataProtocolCode());
        assertEquals(HB_METER, devices.get(0).getMac());
        assertEquals(SNDevice.DEVICE_POS_PRINTER_BLE, devices.get(1).getDataProtocolCode());
    }

    @Test
    public void mainWithoutDevicesSaysSoAndCloses() {
        // With no snDevices extra, the screen shows the toast checked below and finishes itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("设备选择不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void mainListsEveryDeviceButThePrinterAndBackDisconnectsThem() {
        StandInDevice hb = StandInDevice.inRange(HB_METER, "BDE_WEIXIN_TTM");
        MainActivity activity = startMain(meter(HB_METER, "Hb meter"), printer());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The printer is not listed, so two devices give one row.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = row(activity, 0);
        assertEquals("Hb meter", text(row, R.id.tvName));
        // tvMac shows the name the meter advertises, not its address.
        assertEquals("BDE_WEIXIN_TTM", text(row, R.id.tvMac));
        // Glide loads once the image view is about to be drawn, as a frame of the host does.
        await("meter image", () -> {
            ImageView image = row(activity, 0).findViewById(R.id.image);
            image.getViewTreeObserver().dispatchOnPreDraw();
            return image.getDrawable() != null;
        });
        await("connection", hb::isSubscribed);

        activity.findViewById(R.id.tvBack).performClick();
        assertTrue(activity.isFinishing());
        // Back must end the subscription that connection started.
        await("disconnection", () -> !hb.isSubscribed());
    }

    @Test
    public void connectedRowsMoveToTheTopAndDisconnectedOnesToTheBottom() {
        String other = "00:11:22:33:44:10";
        MainActivity activity = startMain(meter(HB_METER, "First"), meter(other, "Second"));
        // Second comes into range first, so it connects first and moves to row 0 ahead of First,
        // which was listed first.
        StandInDevice second = StandInDevice.inRange(other, "BDE_WEIXIN_TTM");
        await("Second connected on top", () -> text(row(activity, 0), R.id.tvName).equals("Second")
                && text(row(activity, 0), R.id.tvConnectState).equals("Connected"));
        // Connected text is green #20974F.
        assertEquals(Color.parseColor("#20974F"), ((TextView) row(activity, 0).findViewById(R.id.tvConnectState)).getCurrentTextColor());

        StandInDevice first = StandInDevice.inRange(HB_METER, "BDE_WEIXIN_TTM");
        await("First connected on top", () -> text(row(activity, 0), R.id.tvName).equals("First")
                && text(row(activity, 0), R.id.tvConnectState).equals("Connected"));
        // takeAway drops First, which then moves to the last row with red #D40D00 text.
        first.takeAway();
        await("First disconnected at the bottom", () -> text(row(activity, 1), R.id.tvName).equals("First")
                && text(row(activity, 1), R.id.tvConnectState).equals("Disconnected"));
        assertEquals(Color.parseColor("#D40D00"), ((TextView) row(activity, 1).findViewById(R.id.tvConnectState)).getCurrentTextColor());
    }

    @Test
    public void aScreenRecreatedByTheSystemConnectsItsDevicesAgain() {
        // The meter stays in range across recreate, so the new instance, built from the same
        // intent, must connect again.
        StandInDevice.inRange(HB_METER, "BDE_WEIXIN_TTM");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("snDevices", new ArrayList<>(Arrays.asList(meter(HB_METER, "Hb meter"))));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        await("connection", () -> text(row(controller.get(), 0), R.id.tvConnectState).equals("Connected"));
        controller.recreate();
        // controller.get() now returns the new instance, so its row is looked up afresh.
        await("connection of the new screen", () -> text(row(controller.get(), 0), R.id.tvConnectState).equals("Connected"));
    }

    @Test
    public void readingsShowNewestFirstAtMostThreeWithQcAndErrors() {
        StandInDevice hb = StandInDevice.inRange(HB_METER, "BDE_WEIXIN_TTM");
        MainActivity activity = startMain(meter(HB_METER, "Hb meter"));
        await("connection", hb::isSubscribed);

        hb.send(hgbFrame(145, 0));
        await("a reading", () -> readings(row(activity, 0)).size() == 1);
        assertEquals(Arrays.asList("Hb 14.5 g/dL"), readings(row(activity, 0)));
        // The time shown comes from the fixed bytes of hgbFrame.
        assertEquals("2024-03-05 14:07:00", text(((RecyclerView) row(activity, 0).findViewById(R.id.recyclerView))
                .findViewHolderForAdapterPosition(0).itemView, R.id.tvTime));

        // Sample 1 marks QC liquid, so 120 is listed as QC Hb with 12.0 g/dL.
        hb.send(hgbFrame(120, 1));
        hb.send(hgbFrame(130, 0));
        // error 7, insufficient sample
        hb.send(snFrame("2000 02 0000000000 07"));
        await("four reports", () -> readings(row(activity, 0)).get(0).startsWith("Test error"));
        // Four reports were sent but only three show, newest first, so the first 14.5 reading has
        // dropped off.
        assertEquals(Arrays.asList("Test error E-7 ", "Hb 13.0 g/dL", "QC Hb:  12.0 g/dL"), readings(row(activity, 0)));
    }

    @Test
    public void printerPrintsTheNewestReadingByTapAndNewReadingsByThemselves() {
        StandInPrinter receiptPrinter = printerInRange();
        StandInDevice hb = StandInDevice.inRange(HB_METER, "BDE_WEIXIN_TTM");
        MainActivity activity = startMain(meter(HB_METER, "Hb meter"), printer());
        await("connection", hb::isSubscribed);
        // The print button becomes enabled only after the meter connects.
        await("print button enabled", () -> row(activity, 0).findViewById(R.id.btPrint).isEnabled());

        row(activity, 0).findViewById(R.id.btPrint).performClick();
        // Printing before any reading gives the toast "Data is empty".
        assertEquals("Data is empty", ShadowToast.getTextOfLatestToast());

        hb.send(hgbFrame(145, 0));
        // A blood reading prints without a tap, while a dialog shows; a toast then reports the
        // result.
        await("automatic receipt", () -> receiptPrinter.receipt().contains("14.5 g/dL"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await("print result", () -> "Printing successful".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(receiptPrinter.receipt().contains("Hemoglobin Test Result Report"));
        assertTrue(receiptPrinter.receipt().contains("Test Time: 14:07:00"));

        hb.send(hgbFrame(100, 1));
        await("QC reading", () -> readings(row(activity, 0)).size() == 2);
        // A QC reading is listed but never printed, so 10.0 does not reach the receipt.
        assertFalse(receiptPrinter.receipt().contains("10.0"));

        receiptPrinter.setPaperOut(true);
        // Earlier toasts are cleared so the await can only see the result of this tap.
        ShadowToast.reset();
        ((Button) row(activity, 0).findViewById(R.id.btPrint)).performClick();
        await("print failure", () -> "Printing failed".equals(ShadowToast.getTextOfLatestToast()));
    }
}
