// Stand-in for the BLE devices themselves (meters and label printers), which this machine does not
// have. A run puts a device in range, reads what the SDK wrote to it and sends its answers; the
// stand-in invents nothing of its own.
package com.clj.fastble;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInDevice {
    private static final Map<String, StandInDevice> IN_RANGE = new ConcurrentHashMap<>();

    private final String mac;
    private final String name;
    private final byte[] scanRecord;
    private final List<byte[]> written = new ArrayList<>();

    private StandInDevice(String mac, String name, byte[] scanRecord) {
        this.mac = mac;
        this.name = name;
        this.scanRecord = scanRecord;
    }

    /**
     * Puts a device with this MAC and advertised name in range, and returns it.
     */
    public static StandInDevice inRange(String mac, String name) {
        return inRange(mac, name, new byte[0]);
    }

    public static StandInDevice inRange(String mac, String name, byte[] scanRecord) {
        StandInDevice device = new StandInDevice(mac, name, scanRecord);
        IN_RANGE.put(mac, device);
        return device;
    }

    /**
     * Takes the device away: a connection to it drops.
     */
    public void takeAway() {
        IN_RANGE.remove(mac);
        BleManager.getInstance().lost(mac);
    }

    /**
     * Sends bytes as the device does: they reach every notify and indicate subscription.
     */
    public void send(byte[] bytes) {
        BleManager.getInstance().deliver(mac, bytes);
    }

    /**
     * True once the SDK has enabled notifications or indications on the device.
     */
    public boolean isSubscribed() {
        return BleManager.getInstance().subscribed(mac);
    }

    /**
     * Every write the SDK made to the device, oldest first.
     */
    public synchronized List<byte[]> written() {
        return new ArrayList<>(written);
    }

    synchronized void receive(byte[] bytes) {
        written.add(bytes.clone());
    }

    String getMac() {
        return mac;
    }

    String getName() {
        return name;
    }

    byte[] getScanRecord() {
        return scanRecord;
    }

    static StandInDevice find(String mac) {
        return IN_RANGE.get(mac);
    }

    static Collection<StandInDevice> all() {
        return IN_RANGE.values();
    }

    /**
     * Takes every device away.
     */
    public static void clear() {
        for (StandInDevice device : new ArrayList<>(IN_RANGE.values())) {
            device.takeAway();
        }
    }
}
