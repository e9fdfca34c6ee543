/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the thread that receives on the SPP socket of one service UUID; stopping it closes the socket. */
package com.jieli.bluetooth.tool.spp;

import android.bluetooth.BluetoothSocket;
import java.io.IOException;
import java.util.UUID;

public class ReceiveSppDataThread extends Thread {
    private final BluetoothSocket socket;
    private final UUID uuid;

    public ReceiveSppDataThread(BluetoothSocket socket, UUID uuid) {
        super("ReceiveSppDataThread");
        this.socket = socket;
        this.uuid = uuid;
    }

    public BluetoothSocket getSocket() { return socket; }

    public UUID getUuid() { return uuid; }

    public void stopThread() {
        interrupt();
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
