// Stand-in for the printer SDK's PrinterInstance (a vendor jar served by no registry reached here)
// and for the receipt printer it drives. A run puts a printer in range with StandInPrinter; what
// is printed on it is kept as its receipt.
package com.printer.sdk;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

public class PrinterInstance {
    /**
     * How long a connection attempt to a printer that is not in range takes to fail.
     */
    static final long CONNECT_TIMEOUT_MS = 1000;

    private final String mac;
    private final Handler handler;
    private volatile StandInPrinter printer;

    private PrinterInstance(String mac, Handler handler) {
        this.mac = mac;
        this.handler = handler;
    }

    public static PrinterInstance getPrinterInstance(BluetoothDevice device, Handler handler) {
        return new PrinterInstance(device.getAddress(), handler);
    }

    /**
     * Tells the handler 101 when connected, or 102 when the printer could not be reached.
     */
    public boolean openConnection() {
        StandInPrinter found = StandInPrinter.find(mac);
        if (found == null) {
            try {
                Thread.sleep(CONNECT_TIMEOUT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            handler.obtainMessage(102).sendToTarget();
            return false;
        }
        printer = found;
        handler.obtainMessage(101).sendToTarget();
        return true;
    }

    public void closeConnection() {
        printer = null;
    }

    /**
     * ESC @: a new receipt.
     */
    public void initPrinter() {
        StandInPrinter target = reachable();
        if (target != null) {
            target.startReceipt();
        }
    }

    /**
     * Command 1 feeds n lines; other commands (13 is the alignment) only set the layout.
     */
    public void setPrinter(int command, int value) {
        StandInPrinter target = reachable();
        if (target != null && command == 1) {
            for (int i = 0; i < value; i++) {
                target.print("\n");
            }
        }
    }

    public void setFont(int type, int width, int height, int bold, int underline) {
    }

    public void printText(String text) {
        StandInPrinter target = reachable();
        if (target != null) {
            target.print(text);
        }
    }

    /**
     * 0 when the last receipt did not print (no connection, printer gone or out of paper), 1
     * when it did.
     */
    public int getPrintingStatus(int timeoutMillis) {
        StandInPrinter target = reachable();
        return target != null && target.printed() ? 1 : 0;
    }

    private StandInPrinter reachable() {
        StandInPrinter target = printer;
        return target != null && StandInPrinter.find(mac) == target ? target : null;
    }
}
