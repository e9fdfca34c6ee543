/*
 * Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): SPP links. The
 * earbuds are a device, so a link is this helper's own state, not an RFCOMM socket (Robolectric's
 * host shares one socket among all devices, which cannot open again once closed). A connect runs
 * on the calling thread and reports connecting (3), then connected (1); a disconnect reports 0.
 * The RCSP controller plays what the earbuds answer, so written data goes nowhere else.
 */
package com.jieli.bluetooth.impl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothPair;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothSpp;
import com.jieli.bluetooth.interfaces.bluetooth.OnBtSppListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("MissingPermission")
public class BluetoothSpp extends BluetoothBase implements IBluetoothSpp {
    public static final int ERR_CONNECT_FAILED = 4114, ERR_CONNECTING = 12302;

    private final List<OnBtSppListener> listeners = new CopyOnWriteArrayList<>();
    private final List<BluetoothDevice> connected = new CopyOnWriteArrayList<>();
    private volatile BluetoothDevice connecting;
    private volatile BluetoothDevice current;

    public BluetoothSpp(Context context, IBluetoothPair pairManager, BluetoothOption option) {
        super(context, option);
    }

    @Override
    public String getFunctionType() { return "spp"; }

    @Override
    public void addOnBtSppListener(OnBtSppListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    @Override
    public void removeOnBtSppListener(OnBtSppListener listener) { listeners.remove(listener); }

    /** Returns 0 when the link is up (or was already). */
    @Override
    public int connectSPPDevice(BluetoothDevice device) {
        if (checkBtEnvIsInvalid("connectSPPDevice", device)) return ERR_CONNECT_FAILED;
        if (isConnectedSppDevice(device)) return 0;
        if (connecting != null) return ERR_CONNECTING;
        connecting = device;
        notify(device, 3);
        connected.add(device);
        if (current == null) current = device;
        connecting = null;
        notify(device, 1);
        return 0;
    }

    @Override
    public boolean disconnectSPPDevice(BluetoothDevice device) {
        if (!connected.remove(device)) return false;
        if (device.equals(current)) current = connected.isEmpty() ? null : connected.get(0);
        notify(device, 0);
        return true;
    }

    private void notify(BluetoothDevice device, int status) {
        for (OnBtSppListener l : listeners) l.onSppConnection(device, status);
    }

    @Override
    public boolean isSppConnecting() { return connecting != null; }

    @Override
    public BluetoothDevice getSppConnectingDevice() { return connecting; }

    @Override
    public boolean isConnectedSppDevice(BluetoothDevice device) { return device != null && connected.contains(device); }

    @Override
    public BluetoothDevice getConnectedSPPDevice() { return current; }

    @Override
    public List<BluetoothDevice> getConnectedSppDevices() { return new ArrayList<>(connected); }

    @Override
    public void setConnectedSppDevice(BluetoothDevice device) {
        if (isConnectedSppDevice(device)) current = device;
    }

    @Override
    public boolean writeDataToSppDevice(BluetoothDevice device, byte[] data) {
        return data != null && isConnectedSppDevice(device);
    }

    @Override
    public void destroy() {
        for (BluetoothDevice device : getConnectedSppDevices()) disconnectSPPDevice(device);
        listeners.clear();
    }
}
