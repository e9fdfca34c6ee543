/*
 * Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the Bluetooth
 * manager, over the connection layer (BluetoothOperationImpl and its helpers on Android's
 * Bluetooth API). A scan is the layer's device scan. The earbuds are a device: a connect reaches a
 * device in reach (paired with this phone or found by the last scan), which the layer then links
 * over SPP; it becomes the device in use and enters the history of this process, and the RCSP
 * controller plays its firmware. Callbacks run on the thread that reports them.
 */
package com.jieli.bluetooth.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.device.DeviceInfo;
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.interfaces.IActionCallback;
import com.jieli.bluetooth.interfaces.bluetooth.BluetoothCallbackImpl;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothOperation;
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback;
import com.jieli.bluetooth.tool.DeviceAddrManager;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import java.util.ArrayList;
import java.util.List;

public class JL_BluetoothManager {
    public static final int ERR_BLUETOOTH_OFF = 4101;

    private final RCSPController controller;
    private final BluetoothOperationImpl operation;

    public JL_BluetoothManager(Context context, RCSPController controller, BluetoothOption option) {
        this.controller = controller;
        this.operation = new BluetoothOperationImpl(context, option);
        // First of the callbacks, so the controller knows a device before the app hears of it.
        operation.registerBluetoothCallback(new BluetoothCallbackImpl() {
            @Override
            public void onConnection(BluetoothDevice device, int status) {
                DeviceStatusManager.getInstance().updateDeviceConnectStatus(device, status);
                if (status == 1 || status == 0) controller.onConnection(device, status);
            }

            @Override
            public void onSwitchConnectedDevice(BluetoothDevice device) {
                controller.onSwitchConnectedDevice(device);
            }
        });
    }

    public void addEventListener(BluetoothCallbackImpl listener) { operation.registerBluetoothCallback(listener); }

    public void removeEventListener(BluetoothCallbackImpl listener) { operation.unregisterBluetoothCallback(listener); }

    public IBluetoothOperation getBluetoothOperation() { return operation; }

    /** Returns 0 when the scan started, ERR_BLUETOOTH_OFF when the adapter is off or missing. */
    public int scan(int timeMs) { return operation.startDeviceScan(timeMs); }

    public int stopScan() { return operation.stopDeviceScan(); }

    /** Connects a device in reach; any other device fails (status 2). The layer picks the way. */
    public void connect(BluetoothDevice device, int way) {
        BluetoothDevice target = device == null ? null : operation.reconnectManager.inReach(device.getAddress());
        if (target == null) {
            operation.callbackManager.onConnection(device, 2);
            return;
        }
        operation.connectBtDevice(target);
    }

    public void disconnect(BluetoothDevice device) {
        if (isConnectedBtDevice(device)) operation.disconnectBtDevice(device);
    }

    public void switchConnectedDevice(BluetoothDevice device) {
        if (isConnectedBtDevice(device)) operation.setConnectedDevice(device);
    }

    public BluetoothDevice getConnectedDevice() { return operation.getConnectedDevice(); }

    public List<BluetoothDevice> getConnectedDeviceList() { return operation.getConnectedDeviceList(); }

    public boolean isConnectedBtDevice(BluetoothDevice device) { return device != null && operation.isConnectedDevice(device); }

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

    public List<HistoryBluetoothDevice> getHistoryBluetoothDeviceList() { return DeviceAddrManager.getInstance().getHistoryBtDeviceList(); }

    public void clearHistoryDeviceRecord() { DeviceAddrManager.getInstance().syncHistoryBluetoothDeviceRecord(new ArrayList<>()); }

    public void removeHistoryDevice(HistoryBluetoothDevice device, IActionCallback<HistoryBluetoothDevice> callback) {
        operation.removeHistoryDevice(device, callback);
    }

    public boolean isMatchDevice(String a, String b) { return a != null && a.equalsIgnoreCase(b); }

    public boolean isReconnecting() { return operation.isReconnecting(); }
}
