// Stand-in for a classic Bluetooth receipt printer (a device this machine does not have). It keeps
// what PrinterInstance printed on it so a run can read the receipt.
package com.printer.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInPrinter {
    private static final Map<String, StandInPrinter> IN_RANGE = new ConcurrentHashMap<>();

    private final String mac;
    private final StringBuilder receipt = new StringBuilder();
    private volatile boolean paperOut;
    private volatile boolean printedLast;

    private StandInPrinter(String mac) {
        this.mac = mac;
    }

    public static StandInPrinter inRange(String mac) {
        StandInPrinter printer = new StandInPrinter(mac);
        IN_RANGE.put(mac, printer);
        return printer;
    }

    public void takeAway() {
        IN_RANGE.remove(mac);
    }

    /**
     * Out of paper, the printer takes commands but prints nothing.
     */
    public void setPaperOut(boolean paperOut) {
        this.paperOut = paperOut;
    }

    /**
     * Everything printed so far.
     */
    public synchronized String receipt() {
        return receipt.toString();
    }

    static StandInPrinter find(String mac) {
        return IN_RANGE.get(mac);
    }

    synchronized void startReceipt() {
        printedLast = !paperOut;
    }

    synchronized void print(String text) {
        if (paperOut) {
            printedLast = false;
            return;
        }
        receipt.append(text);
    }

    boolean printed() {
        return printedLast && !paperOut;
    }

    public static void clear() {
        IN_RANGE.clear();
    }
}
