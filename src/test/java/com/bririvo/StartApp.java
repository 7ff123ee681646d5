package com.bririvo;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.clj.fastble.StandInDevice;
import com.dortano.multicriteriasdk.SdkTestSupport;
import com.printer.sdk.StandInPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app with Robolectric as the host: the multi-function meter and the receipt printer
 * are put in range, the user picks both in the launcher and starts, the meter sends one HGB
 * reading, and what the screen shows is printed. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends SdkTestSupport {

    @Test
    public void start() {
        StandInDevice meter = StandInDevice.inRange(AppTest.HB_METER, "BDE_WEIXIN_TTM");
        StandInPrinter printer = AppTest.printerInRange();

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent intent = AppTest.pickAndStart(launcher, new int[][]{{0, 0}, {1, 0}});
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        await("the meter's connection", meter::isSubscribed);
        await("the printer's connection", () -> AppTest.row(main, 0).findViewById(R.id.btPrint).isEnabled());

        meter.send(AppTest.hgbFrame(145, 0));
        await("the reading", () -> !AppTest.readings(AppTest.row(main, 0)).isEmpty());
        await("the receipt", () -> printer.receipt().contains("Caring"));

        RecyclerView rows = main.findViewById(R.id.recyclerView);
        System.out.println("==== MainActivity ====");
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = AppTest.row(main, i);
            System.out.println(AppTest.text(row, R.id.tvName) + " | " + AppTest.text(row, R.id.tvMac) + " | "
                    + AppTest.text(row, R.id.tvConnectState) + " | print " + (row.findViewById(R.id.btPrint).isEnabled() ? "enabled" : "disabled"));
            for (String reading : AppTest.readings(row)) {
                System.out.println("    " + reading);
            }
        }
        System.out.println("==== Receipt ====");
        System.out.println(printer.receipt());
    }
}
