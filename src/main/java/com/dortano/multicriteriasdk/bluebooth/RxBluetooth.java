/*
 * Wraps the system Bluetooth adapter for classic devices. Plain calls start and stop discovery,
 * observeDevices turns ACTION_FOUND broadcasts into an Observable, and connectAsClient opens an
 * RFCOMM socket as a Single. observeDevices only emits while discovery is running, which
 * startDiscovery begins.
 */
package com.dortano.multicriteriasdk.bluebooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dortano.multicriteriasdk.blebooth.BleCenterManager;

import java.util.UUID;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Classic Bluetooth discovery and RFCOMM connections on the system adapter.
 */
public class RxBluetooth {
    private final Context context;
    /**
     * Null when the phone has no Bluetooth adapter. Every adapter call below then returns false
     * instead of throwing.
     */
    BluetoothAdapter bluetoothAdapter;

    public RxBluetooth(Context context) {
        this.context = context;
        this.bluetoothAdapter = BleCenterManager.getDefaultAdapter(context);
    }

    public boolean isBluetoothAvailable() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public boolean startDiscovery() {
        return bluetoothAdapter != null && bluetoothAdapter.startDiscovery();
    }

    public boolean cancelDiscovery() {
        return bluetoothAdapter != null && bluetoothAdapter.cancelDiscovery();
    }

    public boolean isDiscovering() {
        return bluetoothAdapter != null && bluetoothAdapter.isDiscovering();
    }

    /**
     * Every device the running discovery finds, until disposed.
     */
    public Observable<BluetoothDevice> observeDevices() {
        // Each subscriber registers its own receiver on subscribe and unregisters it on dispose.
        // The stream never completes by itself, so callers must dispose it.
        return Observable.create(emitter -> {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        emitter.onNext(device);
                    }
                }
            };
            context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            emitter.setCancellable(() -> context.unregisterReceiver(receiver));
        });
    }

    /**
     * Connects an RFCOMM socket to the device's service uuid.
     */
    public Single<BluetoothSocket> connectAsClient(BluetoothDevice device, UUID uuid) {
        return Single.fromCallable(() -> {
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(uuid);
            // Blocks until the socket connects or throws. The Single therefore runs on whatever
            // scheduler it is subscribed on, and a failed connect reaches the subscriber as an
            // error.
            socket.connect();
            return socket;
        });
    }
}
