/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the state of one SPP service UUID of a device and the thread receiving on it. */
package com.jieli.bluetooth.bean.spp;

import com.jieli.bluetooth.tool.spp.ReceiveSppDataThread;
import java.util.UUID;

public class UUIDState {
    private final UUID uuid;
    private int state;
    private ReceiveSppDataThread recvThread;

    public UUIDState(UUID uuid) { this.uuid = uuid; }

    public int getState() { return state; }

    public UUIDState setState(int state) { this.state = state; return this; }

    public ReceiveSppDataThread getRecvThread() { return recvThread; }

    public UUIDState setRecvThread(ReceiveSppDataThread recvThread) { this.recvThread = recvThread; return this; }
}
