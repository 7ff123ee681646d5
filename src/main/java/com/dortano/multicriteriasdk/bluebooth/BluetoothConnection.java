package com.dortano.multicriteriasdk.bluebooth;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

/**
 * An open RFCOMM socket: bytes go out through send and come in through observeByteArrayStream.
 */
public class BluetoothConnection {
    private final BluetoothSocket socket;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    boolean connected;

    public BluetoothConnection(BluetoothSocket socket) throws IOException {
        this.socket = socket;
        this.inputStream = socket.getInputStream();
        this.outputStream = socket.getOutputStream();
        this.connected = true;
    }

    /**
     * Each read as one array. The stream completes when the other side closes and fails when the
     * read fails; either way the connection is closed.
     */
    public Flowable<byte[]> observeByteArrayStream() {
        return Flowable.create(emitter -> {
            byte[] buffer = new byte[1024];
            try {
                int n;
                while (!emitter.isCancelled() && (n = inputStream.read(buffer)) >= 0) {
                    if (n > 0) {
                        emitter.onNext(Arrays.copyOf(buffer, n));
                    }
                }
                closeConnection();
                emitter.onComplete();
            } catch (IOException e) {
                closeConnection();
                emitter.tryOnError(e);
            }
        }, BackpressureStrategy.BUFFER);
    }

    public boolean send(byte[] bytes) {
        try {
            outputStream.write(bytes);
            outputStream.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void closeConnection() {
        connected = false;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
