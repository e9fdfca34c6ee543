/*
 * Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the Bluetooth
 * manager, over Android's Bluetooth adapter. A scan starts the adapter's discovery and reports the
 * paired devices and every device the adapter finds (ACTION_FOUND) until the time is up or the
 * scan is stopped. The earbuds are a device: a connect reaches a device this manager has seen
 * (found or paired), which then counts as connected, becomes the device in use and enters the
 * history of this process; the RCSP controller then plays its firmware. Callbacks run on the
 * calling thread, discoveries on the main thread.
 */
package com.jieli.bluetooth.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.device.DeviceInfo;
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.interfaces.IActionCallback;
import com.jieli.bluetooth.interfaces.OnReconnectHistoryRecordListener;
import com.jieli.bluetooth.interfaces.bluetooth.BluetoothCallbackImpl;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothOperation;
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class JL_BluetoothManager {
    public static final int ERR_BLUETOOTH_OFF = 4101;

    private final Context context;
    private final RCSPController controller;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BluetoothCallbackImpl> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, BluetoothDevice> seen = new ConcurrentHashMap<>();
    private final List<BluetoothDevice> connected = new CopyOnWriteArrayList<>();
    private final List<HistoryBluetoothDevice> history = new CopyOnWriteArrayList<>();
    private final Operation operation = new Operation();
    private volatile BluetoothDevice usingDevice;
    private volatile boolean scanning;
    private volatile boolean reconnecting;
    private final Runnable scanTimeout = this::stopScan;
    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) discovered(device, intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0));
        }
    };

    public JL_BluetoothManager(Context context, RCSPController controller) {
        this.context = context;
        this.controller = controller;
    }

    public void addEventListener(BluetoothCallbackImpl listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeEventListener(BluetoothCallbackImpl listener) { listeners.remove(listener); }

    public IBluetoothOperation getBluetoothOperation() { return operation; }

    /** Returns 0 when the scan started, ERR_BLUETOOTH_OFF when the adapter is off or missing. */
    @SuppressWarnings("MissingPermission")
    public int scan(int timeMs) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) return ERR_BLUETOOTH_OFF;
        if (!scanning) {
            scanning = true;
            context.registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            adapter.startDiscovery();
            for (BluetoothCallbackImpl l : listeners) l.onDiscoveryStatus(false, true);
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                mainHandler.post(() -> discovered(device, (short) 0));
            }
        }
        mainHandler.removeCallbacks(scanTimeout);
        mainHandler.postDelayed(scanTimeout, timeMs);
        return 0;
    }

    @SuppressWarnings("MissingPermission")
    public int stopScan() {
        mainHandler.removeCallbacks(scanTimeout);
        if (!scanning) return 0;
        scanning = false;
        context.unregisterReceiver(foundReceiver);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) adapter.cancelDiscovery();
        for (BluetoothCallbackImpl l : listeners) l.onDiscoveryStatus(false, false);
        return 0;
    }

    private void discovered(BluetoothDevice device, short rssi) {
        if (!scanning) return;
        seen.put(device.getAddress().toUpperCase(), device);
        BleScanMessage message = new BleScanMessage().setEdrAddr(device.getAddress()).setRssi(rssi);
        for (BluetoothCallbackImpl l : listeners) l.onDiscovery(device, message);
    }

    /** A device found by a scan, or paired with this phone. */
    @SuppressWarnings("MissingPermission")
    private BluetoothDevice known(BluetoothDevice device) {
        if (device == null) return null;
        BluetoothDevice found = seen.get(device.getAddress().toUpperCase());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (found != null || adapter == null) return found;
        for (BluetoothDevice bonded : adapter.getBondedDevices()) {
            if (isMatchDevice(bonded.getAddress(), device.getAddress())) return bonded;
        }
        return null;
    }

    /** Connects a device this manager has seen; any other device fails (status 2). */
    public void connect(BluetoothDevice device, int way) {
        BluetoothDevice target = known(device);
        if (target == null) {
            for (BluetoothCallbackImpl l : listeners) l.onConnection(device, 2);
            return;
        }
        if (isConnectedBtDevice(target)) return;
        operation.connecting = target;
        for (BluetoothCallbackImpl l : listeners) l.onConnection(target, 3);
        connected.add(target);
        usingDevice = target;
        operation.connecting = null;
        history.removeIf(h -> isMatchDevice(h.getAddress(), target.getAddress()));
        HistoryBluetoothDevice record = new HistoryBluetoothDevice();
        record.setName(target.getName());
        record.setAddress(target.getAddress());
        history.add(0, record);
        controller.onConnection(target, 1);
        for (BluetoothCallbackImpl l : listeners) l.onConnection(target, 1);
    }

    public void disconnect(BluetoothDevice device) {
        BluetoothDevice target = connectedMatch(device);
        if (target == null) return;
        connected.remove(target);
        if (usingDevice == target) usingDevice = connected.isEmpty() ? null : connected.get(0);
        controller.onConnection(target, 0);
        for (BluetoothCallbackImpl l : listeners) l.onConnection(target, 0);
    }

    public void switchConnectedDevice(BluetoothDevice device) {
        BluetoothDevice target = connectedMatch(device);
        if (target == null) return;
        usingDevice = target;
        controller.onSwitchConnectedDevice(target);
    }

    private BluetoothDevice connectedMatch(BluetoothDevice device) {
        for (BluetoothDevice d : connected) {
            if (device != null && isMatchDevice(d.getAddress(), device.getAddress())) return d;
        }
        return null;
    }

    public BluetoothDevice getConnectedDevice() { return usingDevice; }

    public List<BluetoothDevice> getConnectedDeviceList() { return new ArrayList<>(connected); }

    public boolean isConnectedBtDevice(BluetoothDevice device) { return connectedMatch(device) != null; }

    public DeviceInfo getDeviceInfo(BluetoothDevice device) { return controller.getDeviceInfo(device); }

    public void sendRcspCommand(BluetoothDevice device, CommandBase command, RcspCommandCallback callback) {
        controller.sendRcspCommand(device, command, callback);
    }

    /** The earbuds take an answer to a command they sent while they are connected. */
    public void sendCommandResponse(BluetoothDevice device, CommandBase response, RcspCommandCallback callback) {
        if (callback == null) return;
        if (isConnectedBtDevice(device)) callback.onCommandResponse(device, response);
        else callback.onErrCode(device, new BaseError(RCSPController.ERR_NOT_CONNECTED, "device not connected"));
    }

    public List<HistoryBluetoothDevice> getHistoryBluetoothDeviceList() { return new ArrayList<>(history); }

    public void clearHistoryDeviceRecord() { history.clear(); }

    public void removeHistoryDevice(HistoryBluetoothDevice device, IActionCallback<HistoryBluetoothDevice> callback) {
        if (history.remove(device)) callback.onSuccess(device);
        else callback.onError(new BaseError(RCSPController.ERR_BAD_PARAM, "not in history"));
    }

    public boolean isMatchDevice(String a, String b) { return a != null && a.equalsIgnoreCase(b); }

    public boolean isReconnecting() { return reconnecting; }

    private final class Operation implements IBluetoothOperation {
        volatile BluetoothDevice connecting;
        volatile BluetoothDevice activity;

        @Override public boolean isScanning() { return scanning; }

        @Override public boolean isConnecting() { return connecting != null; }

        @Override public BluetoothDevice getConnectingDevice() { return connecting; }

        // The stand-in earbuds are reached over SPP only, so no device is ever connected over BLE.
        @Override public boolean isConnectedBLEDevice(BluetoothDevice device) { return false; }

        @Override public boolean isConnectedSppDevice(BluetoothDevice device) { return isConnectedBtDevice(device); }

        @Override public BluetoothDevice getCacheEdrDevice(BluetoothDevice device) {
            BluetoothDevice known = known(device);
            return known != null ? known : device;
        }

        @Override public BluetoothDevice getActivityBluetoothDevice() { return activity != null ? activity : usingDevice; }

        @Override public void setActivityBluetoothDevice(BluetoothDevice device) { activity = device; }

        /** Reconnects when the history device has been seen; otherwise fails at once. */
        @Override
        public void reconnectHistoryBluetoothDevice(HistoryBluetoothDevice record, long timeoutMs, OnReconnectHistoryRecordListener listener) {
            BluetoothDevice device = known(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(record.getAddress()));
            if (device == null) {
                listener.onFailed(record, new BaseError(RCSPController.ERR_NOT_CONNECTED, "device not found"));
                return;
            }
            reconnecting = true;
            connect(device, 1);
            reconnecting = false;
            if (isConnectedBtDevice(device)) listener.onSuccess(record);
            else listener.onFailed(record, new BaseError(RCSPController.ERR_NOT_CONNECTED, "connect failed"));
        }
    }
}
