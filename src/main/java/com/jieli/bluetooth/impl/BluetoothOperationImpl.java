/*
 * Coordinates Bluetooth work for the app by owning separate helpers for discovery, pairing,
 * classic profiles (A2DP/HFP), SPP and BLE. It forwards most interface calls to those helpers and
 * turns their listener events into callbacks through a shared callback manager. Connection
 * progress is held in two volatile fields, the device being connected and the current connected
 * device, together with the status and address managers obtained via getInstance. A main-looper
 * handler runs a 40-second connect timeout and delayed reconnects. Removing a history device is a
 * pending task that bond-change and pair-error events move forward. destroy must be called to
 * unhook the helpers and the ACL receiver that the constructor registers.
 */
package com.jieli.bluetooth.impl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.text.TextUtils;

import androidx.annotation.IntRange;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.ble.BleCharacteristic;
import com.jieli.bluetooth.bean.ble.BleConnectParam;
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.jieli.bluetooth.bean.history.RemoveHistoryDeviceTask;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.interfaces.IActionCallback;
import com.jieli.bluetooth.interfaces.OnReconnectHistoryRecordListener;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothBle;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothBrEdr;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothCallback;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothDiscovery;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothOperation;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothPair;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothSpp;
import com.jieli.bluetooth.interfaces.bluetooth.OnBrEdrListener;
import com.jieli.bluetooth.interfaces.bluetooth.OnBtBleListener;
import com.jieli.bluetooth.interfaces.bluetooth.OnBtDevicePairListener;
import com.jieli.bluetooth.interfaces.bluetooth.OnBtDiscoveryListener;
import com.jieli.bluetooth.interfaces.bluetooth.OnBtSppListener;
import com.jieli.bluetooth.interfaces.bluetooth.OnWriteDataCallback;
import com.jieli.bluetooth.tool.DeviceAddrManager;
import com.jieli.bluetooth.tool.DeviceReconnectManagerModify;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.bluetooth.tool.callback.BluetoothCallbackManager;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Facade over the Bluetooth helpers. Connection status changes from BLE and SPP are funnelled
 * through notifyConnectionStatus, which filters them and keeps the connecting and connected fields
 * in step.
 */
public class BluetoothOperationImpl extends BluetoothBase implements IBluetoothOperation {
    /**
     * Handler message ids. For the timeout, msg.obj is the device whose connection attempt began.
     * For the reconnect, msg.obj is the device to connect again through
     * connectBtDevice(BluetoothDevice).
     */
    public static final int MSG_CONNECT_DEVICE_TIMEOUT = 0x1010;
    public static final int MSG_RECONNECT_DEVICE = 0x1011;

    public final IBluetoothDiscovery discoveryManager;
    public final IBluetoothPair pairManager;
    public final IBluetoothBrEdr brEdrManager;
    public final IBluetoothSpp sppManager;
    public final IBluetoothBle bleManager;
    /**
     * Sends events to every IBluetoothCallback registered through registerBluetoothCallback. It is
     * built with the main-looper handler.
     */
    public final BluetoothCallbackManager callbackManager;
    /**
     * The status and address managers are obtained via getInstance, not created here, and destroy
     * releases them. They hold per-device connection status, device info, history records and
     * address mappings.
     */
    public final DeviceStatusManager deviceStatusManager;
    public final DeviceAddrManager deviceAddrManager;
    public final DeviceReconnectManagerModify reconnectManager;
    /**
     * Null whenever the receiver is not registered. Both registerAclReceiver and
     * unregisterAclReceiver test it, so calling either one twice has no further effect.
     */
    public BluetoothReceiver aclReceiver;
    /**
     * Set true by handleBleConnected when an MTU request was accepted. The connected notification
     * then waits for onBleMtuChanged, which clears the flag. A single flag is shared by all BLE
     * devices.
     */
    public boolean mtuRequesting = false;

    /**
     * Bound to the main looper, so the connect timeout and the delayed reconnect run handleMessage
     * on the main thread.
     */
    public final Handler handler;
    /**
     * Set when connectBtDevice starts an attempt. It is cleared by any non-connecting status for a
     * matching device, by the timeout, or by destroy. While it is non-null, connectBtDevice
     * refuses a second attempt.
     */
    public volatile BluetoothDevice connectingDevice;
    /**
     * Cached current device. getConnectedDevice fills it lazily, first from BLE and then from SPP.
     * It changes through setConnectedDevice, except for one direct write in
     * handleBrEdrProfileStatus.
     */
    public volatile BluetoothDevice connectedDevice;
    /**
     * Holds at most one pending history removal. A new removeHistoryDevice call replaces it, and
     * the task is set to null when the removal finishes or fails.
     */
    public RemoveHistoryDeviceTask removeHistoryTask;


    /**
     * Build order matters. The handler exists before callbackManager, which takes it. pairManager
     * exists before the BR/EDR, SPP and BLE helpers, which all receive it. Each helper gets this
     * class's listener at once. The ACL receiver is registered last, so every instance must later
     * reach destroy to unregister it.
     */
    public BluetoothOperationImpl(Context context, BluetoothOption option) {
        super(context, option);
        this.handler = new Handler(Looper.getMainLooper(), this::handleMessage);
        this.deviceStatusManager = DeviceStatusManager.getInstance();
        this.deviceAddrManager = DeviceAddrManager.getInstance();
        this.callbackManager = new BluetoothCallbackManager(handler);
        this.discoveryManager = new BluetoothDiscovery(context, option);
        this.discoveryManager.addOnBtDiscoveryListener(discoveryListener);
        this.pairManager = new BluetoothPair(context, option);
        this.pairManager.addOnBtDevicePairListener(pairListener);
        this.brEdrManager = new BluetoothBrEdr(context, pairManager, option);
        this.brEdrManager.addOnBrEdrListener(brEdrListener);
        this.sppManager = new BluetoothSpp(context, pairManager, option);
        this.sppManager.addOnBtSppListener(sppListener);
        this.bleManager = new BluetoothBle(context, pairManager, option);
        this.bleManager.addOnBtBleListener(bleListener);
        this.reconnectManager = new DeviceReconnectManagerModify(context, this);
        registerAclReceiver();
    }

    /**
     * These add and remove methods register listeners directly on the helpers. Outside listeners
     * therefore get the helpers' raw events, not the filtered status that notifyConnectionStatus
     * reports.
     */
    @Override
    public void addOnBrEdrListener(OnBrEdrListener listener) {
        brEdrManager.addOnBrEdrListener(listener);
    }

    @Override
    public void addOnBtBleListener(OnBtBleListener listener) {
        bleManager.addOnBtBleListener(listener);
    }

    @Override
    public void addOnBtDevicePairListener(OnBtDevicePairListener listener) {
        pairManager.addOnBtDevicePairListener(listener);
    }

    @Override
    public void addOnBtDiscoveryListener(OnBtDiscoveryListener listener) {
        discoveryManager.addOnBtDiscoveryListener(listener);
    }

    @Override
    public void addOnBtSppListener(OnBtSppListener listener) {
        sppManager.addOnBtSppListener(listener);
    }

    @Override
    @Deprecated
    public void checkBleIsConnected() {

    }

    @Override
    public boolean checkDeviceIsCertify(BluetoothDevice device) {
        // When the option turns device authentication off, every device counts as certified.
        // Otherwise the status manager decides. handleConnectSuccess relies on this before it
        // reports a connection.
        return !getBluetoothOption().isUseDeviceAuth() || deviceStatusManager.isAuthBtDevice(device);
    }

    @Override
    public int connectBLEDevice(BluetoothDevice bleDevice) {
        return bleManager.connectBLEDevice(bleDevice);
    }

    @SuppressLint("MissingPermission")
    @Override
    public int connectBtDevice(BluetoothDevice btDevice) {
        if (checkBtEnvIsInvalid("connectBtDevice", btDevice)) {
            return 4097;
        }
        int way = getBluetoothOption().getPriority();
        switch (btDevice.getType()) {
            case BluetoothDevice.DEVICE_TYPE_LE:
                way = 0;
                JL_Log.d(TAG, "connectBtDevice", "connectBLEDevice by device type");
                break;
            case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                way = 1;
                JL_Log.d(TAG, "connectBtDevice", "connectSPPDevice by device type");
                break;
            case BluetoothDevice.DEVICE_TYPE_UNKNOWN:
            case BluetoothDevice.DEVICE_TYPE_DUAL:
                boolean isBleDevice = isBleDevice(btDevice);
                if (!isBleDevice) {
                    if (isATTDevice(btDevice) || getBluetoothOption().getPriority() == 2) {
                        way = 2;
                        JL_Log.d(TAG, "connectBtDevice", "connectATTDevice by configure");
                    } else {
                        way = 1;
                        JL_Log.d(TAG, "connectBtDevice", "connectSPPDevice by configure");
                        // The environment check above has already passed, so this returns either
                        // the mapped classic device or the same device object.
                        btDevice = getCacheEdrDevice(btDevice);
                    }
                } else {
                    way = 0;
                    JL_Log.d(TAG, "connectBtDevice", "connectBLEDevice by configure");
                }
                break;
            default:
                break;
        }
        return connectBtDevice(btDevice, way);
    }

    @Override
    public int connectBtDevice(BluetoothDevice btDevice, int way) {
        if (checkBtEnvIsInvalid("connectBtDevice", btDevice)) {
            return 4097;
        }
        JL_Log.d(TAG, "connectBtDevice", "device : " + printDeviceInfo(btDevice));
        if (isConnectedDevice(btDevice)) {
            // A device that is already connected gets another status 1 callback even though no
            // state changes here.
            callbackManager.onConnection(btDevice, 1);
            return 8203;
        }
        // getConnectingDevice also adopts an attempt already running inside the BLE or SPP helper.
        // So a connection started there blocks this call too.
        BluetoothDevice connectingDevice = getConnectingDevice();
        if (connectingDevice != null) {
            JL_Log.i(TAG, "connectBtDevice", CommonUtil.formatString("Device(%s) is connecting.", printDeviceInfo(connectingDevice)));
            return 12302;
        }
        setConnectingDevice(btDevice);
        // Any earlier timeout is removed first, so only one timer exists. If the device is not
        // connected when the timer fires, handleMessage fails it.
        handler.removeMessages(MSG_CONNECT_DEVICE_TIMEOUT);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_CONNECT_DEVICE_TIMEOUT, btDevice), 40000L);
        // The connecting device was set just above, so isKnownDevice accepts this device and the
        // status 3 callback is not filtered out.
        notifyConnectionStatus(btDevice, 3);
        int connectState;
        // Way 1 goes through SPP. Way 2 goes through BLE with parameters copied from the option,
        // plus transport 1 and the LE 1M PHY. Way 0, and any other value, uses the plain BLE
        // connect with the helper's own defaults.
        switch (way) {
            case 1:
                connectState = connectSPPDevice(btDevice);
                break;
            case 2:
                BluetoothOption options = getBluetoothOption();
                connectState = connectBLEDevice(btDevice, new BleConnectParam().setMandatoryUseBLE( options.isMandatoryUseBLE())
                            .setMtu(options.getMtu())
                            .setReconnect(options.isReconnect())
                            .setAutoConnectBle(options.isAutoConnectBle())
                            .setMandatoryUseBLE(options.isMandatoryUseBLE())
                            .setUseBleBondWay(options.isUseBleBondWay())
                            .setReconnectDelay(options.getReconnectDelay())
                            .setTransport(1)
                            .setPreferredPhy(BluetoothDevice.PHY_LE_1M_MASK)
                );
                break;
            case 0:
            default:
                connectState = connectBLEDevice(btDevice);
                break;
        }
        // The helper's return value is passed back as it is. The connecting mark and timer stay
        // set whatever this value is, and are cleared by a later status event or by the timeout.
        return connectState;
    }

    @Override
    public int connectBLEDevice(BluetoothDevice btDevice, BleConnectParam connectParam) {
        return bleManager.connectBLEDevice(btDevice, connectParam);
    }

    @Override
    public int connectBrEdrDevice(BluetoothDevice btDevice) {
        return brEdrManager.connectBrEdrDevice(btDevice);
    }

    @Override
    public int connectSPPDevice(BluetoothDevice btDevice) {
        return sppManager.connectSPPDevice(btDevice);
    }

    @Override
    public boolean connectByA2dp(BluetoothDevice device) {
        return brEdrManager.connectByA2dp(device);
    }

    @Override
    public boolean connectByHfp(BluetoothDevice device) {
        return brEdrManager.connectByHfp(device);
    }

    @Override
    public boolean connectByProfiles(BluetoothDevice device) {
        return brEdrManager.connectByProfiles(device);
    }

    /**
     * Teardown order: stop scans, disconnect every device while the helpers still exist, then
     * clear the connecting mark and drop queued messages. Each listener is removed before its
     * helper is destroyed, so events that helper raises while tearing down no longer reach this
     * object. The shared managers, the callbacks and the ACL receiver are released last.
     */
    @Override
    public void destroy() {
        JL_Log.i(TAG, "destroy", ">>>");
        // Both BLE and classic scans are stopped whenever either kind is active.
        if (isScanning()) {
            stopBLEScan();
            stopDeviceScan();
        }
        disconnectAllDevices();
        setConnectingDevice(null);
        // A queued connect timeout or reconnect would run on the destroyed helpers.
        handler.removeCallbacksAndMessages(null);
        bleManager.removeOnBtBleListener(bleListener);
        bleManager.destroy();
        sppManager.removeOnBtSppListener(sppListener);
        sppManager.destroy();
        brEdrManager.removeOnBrEdrListener(brEdrListener);
        brEdrManager.destroy();
        pairManager.removeOnBtDevicePairListener(pairListener);
        pairManager.destroy();
        discoveryManager.removeOnBtDiscoveryListener(discoveryListener);
        discoveryManager.destroy();
        deviceAddrManager.release();
        reconnectManager.destroy();
        deviceStatusManager.release();
        callbackManager.release();
        unregisterAclReceiver();
    }

    @Override
    public boolean deviceHasA2dp(BluetoothDevice device) {
        return BluetoothUtil.deviceHasA2dp(mContext, device);
    }

    @Override
    public boolean deviceHasHfp(BluetoothDevice device) {
        return BluetoothUtil.deviceHasHfp(mContext, device);
    }

    @Override
    public boolean disableBluetooth() {
        return BluetoothUtil.disableBluetooth(mContext);
    }

    @Override
    public boolean disconnectBLEDevice(BluetoothDevice bleDevice) {
        return bleManager.disconnectBLEDevice(bleDevice);
    }

    /**
     * BLE is checked before SPP, so a device connected both ways only has its BLE link closed in
     * the first step. The device's mapped counterpart address is then disconnected as well. For
     * example, given a BLE address whose mapping holds a classic address with a live SPP link,
     * both links end.
     */
    @Override
    public void disconnectBtDevice(BluetoothDevice btDevice) {
        if (checkBtEnvIsInvalid("disconnectBtDevice", btDevice)) {
            return;
        }
        JL_Log.d(TAG, "disconnectBtDevice", "device : " + printDeviceInfo(btDevice));
        if (isConnectedBleDevice(btDevice)) {
            disconnectBLEDevice(btDevice);
        } else if (isConnectedSppDevice(btDevice)) {
            disconnectSPPDevice(btDevice);
        }
        String mappedAddr = deviceAddrManager.getDeviceAddr(btDevice.getAddress());
        BluetoothDevice mappedDevice = getRemoteDevice(mappedAddr);
        // This acts only when a device was returned for the mapped address and that address
        // differs from the original, so the same link is not closed twice.
        if (null != mappedDevice && !mappedAddr.equals(btDevice.getAddress())) {
            if (isConnectedBleDevice(mappedDevice)) {
                disconnectBLEDevice(mappedDevice);
            } else if (isConnectedSppDevice(mappedDevice)) {
                disconnectSPPDevice(mappedDevice);
            }
        }
    }

    @Override
    public boolean disconnectByProfiles(BluetoothDevice device) {
        return brEdrManager.disconnectByProfiles(device);
    }

    @Override
    public boolean disconnectFromA2dp(BluetoothDevice device) {
        return brEdrManager.disconnectFromA2dp(device);
    }

    @Override
    public boolean disconnectFromHfp(BluetoothDevice device) {
        return brEdrManager.disconnectFromHfp(device);
    }

    @Override
    public boolean disconnectSPPDevice(BluetoothDevice spp) {
        return sppManager.disconnectSPPDevice(spp);
    }

    @Override
    public boolean enableBLEDeviceNotification(BluetoothGatt bluetoothGatt, BleCharacteristic bleCharacteristic) {
        return bleManager.enableBLEDeviceNotification(bluetoothGatt, bleCharacteristic);
    }

    @Override
    public boolean enableBluetooth() {
        return BluetoothUtil.enableBluetooth(mContext);
    }

    /**
     * First prunes history records that are no longer paired. Then, unless a reconnect is already
     * running, it hands every remaining history record to the reconnect manager. It returns true
     * only when at least one record was handed over.
     */
    @Override
    public boolean fastConnect() {
        syncHistoryBtDeviceRecord();
        boolean isReconnecting = isReconnecting();
        JL_Log.d(TAG, "fastConnect", "isDeviceReconnecting : " + isReconnecting);
        if (!isReconnecting) {
            List<HistoryBluetoothDevice> devices = deviceAddrManager.getHistoryBtDeviceList();
            if (devices == null || devices.isEmpty()) return false;
            for (HistoryBluetoothDevice historyDevice : devices) {
                reconnectManager.reconnectHistory(historyDevice);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void finalize() throws Throwable {
        destroy();
        super.finalize();
    }

    @Override
    public HistoryBluetoothDevice findHistoryBluetoothDevice(String btDeviceAddress) {
        return deviceAddrManager.findHistoryBluetoothDevice(btDeviceAddress);
    }

    @Override
    public BluetoothDevice getActivityBluetoothDevice() {
        return brEdrManager.getActivityBluetoothDevice();
    }

    @Override
    public int getBleMtu(BluetoothDevice device) {
        return bleManager.getBleMtu(device);
    }

    @SuppressLint("MissingPermission")
    @Override
    public BluetoothDevice getCacheEdrDevice(BluetoothDevice device) {
        if (checkBtEnvIsInvalid("getCacheEdrDevice", device)) {
            return null;
        }
        BluetoothDevice otherDevice = null;

        if (isConnectedDevice(device)) {
            TargetInfoResponse infoResponse = deviceStatusManager.getDeviceInfo(device);
            if (infoResponse != null) {
                BluetoothDevice btDev = getRemoteDevice(infoResponse.getEdrAddr());
                if (btDev != null) {
                    otherDevice = btDev;
                }
            }
        }
        int type = device.getType();
        String address = device.getAddress();
        // A CLASSIC input is its own EDR device, so the history lookup is skipped for it.
        if (otherDevice == null && type != BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            HistoryBluetoothDevice history = findHistoryBluetoothDevice(address);
            if (history != null) {
                String edrAddr = history.getAddress();
                if (history.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    edrAddr = deviceAddrManager.getDeviceAddr(edrAddr);
                }
                if (BluetoothAdapter.checkBluetoothAddress(edrAddr)) {
                    BluetoothDevice classicDevice = getRemoteDevice(edrAddr);
                    JL_Log.d(TAG, "getCacheEdrDevice", "edrAddr : " + edrAddr +
                            ", classic : " + BluetoothUtil.printBtDeviceInfo(classicDevice));
                    // A result whose type is LE only is rejected, so the caller gets back the
                    // input device and never an LE-only device from this lookup.
                    if (classicDevice != null && classicDevice.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
                        otherDevice = classicDevice;
                    }
                }
            }
        }
        return otherDevice != null ? otherDevice : device;
    }

    @Override
    public BluetoothDevice getConnectedBleDevice() {
        return bleManager.getConnectedBleDevice();
    }

    @Override
    public List<BluetoothDevice> getConnectedBleDevices() {
        return bleManager.getConnectedBleDevices();
    }

    @Override
    public BluetoothGatt getConnectedBluetoothGatt() {
        return getDeviceGatt(bleManager.getConnectedBleDevice());
    }

    /**
     * Lazy lookup: BLE first, then SPP. Once filled, the field keeps its value when the device
     * later disconnects. It changes only when setConnectedDevice or
     * switchConnectedDeviceAfterRemoval replaces it.
     */
    @Override
    public BluetoothDevice getConnectedDevice() {
        if (null == connectedDevice) {
            connectedDevice = bleManager.getConnectedBleDevice();
        }
        if (connectedDevice == null) {
            connectedDevice = sppManager.getConnectedSPPDevice();
        }
        return connectedDevice;
    }

    @Override
    public List<BluetoothDevice> getConnectedDeviceList() {
        // BLE devices come first, and SPP devices are added only if not already present, so a
        // device linked both ways appears once. The result is a new list, so callers can change
        // it, or iterate over it while disconnecting.
        List<BluetoothDevice> result = new ArrayList<>(getConnectedBleDevices());
        List<BluetoothDevice> sppList = getConnectedSppDevices();
        if (!sppList.isEmpty()) {
            for (BluetoothDevice device : sppList) {
                if (!result.contains(device)) {
                    result.add(device);
                }
            }
        }
        return result;
    }

    @Override
    public BluetoothDevice getConnectedSPPDevice() {
        return sppManager.getConnectedSPPDevice();
    }

    @Override
    public List<BluetoothDevice> getConnectedSppDevices() {
        return sppManager.getConnectedSppDevices();
    }

    @Override
    public List<BluetoothDevice> getConnectedSppList() {
        return sppManager.getConnectedSppDevices();
    }

    @Override
    public BluetoothDevice getConnectingBleDevice() {
        return bleManager.getConnectingBleDevice();
    }

    @Override
    public BluetoothDevice getConnectingBrEdrDevice() {
        return brEdrManager.getConnectingBrEdrDevice();
    }

    /**
     * This getter writes what it adopts from the BLE or SPP helper back into the field. After
     * that, connectBtDevice and the status filters treat that device as the current attempt.
     */
    @Override
    public BluetoothDevice getConnectingDevice() {
        if (connectingDevice == null) {
            setConnectingDevice(getConnectingBleDevice());
        }
        if (connectingDevice == null) {
            setConnectingDevice(getSppConnectingDevice());
        }
        return connectingDevice;
    }

    @Override
    public BluetoothGatt getDeviceGatt(BluetoothDevice device) {
        return bleManager.getDeviceGatt(device);
    }

    @Override
    public List<BluetoothDevice> getDevicesConnectedByProfile() {
        return BluetoothUtil.getSystemConnectedBtDeviceList(mContext);
    }

    @Override
    public ArrayList<BluetoothDevice> getDiscoveredBluetoothDevices() {
        return discoveryManager.getDiscoveredBluetoothDevices();
    }

    @Override
    public String getFunctionType() {
        return "bluetooth";
    }

    @Override
    public List<BluetoothDevice> getPairedBLEDevices() {
        return BluetoothUtil.getPairedBLEDevices(mContext);
    }

    @Override
    public List<BluetoothDevice> getPairedDevices() {
        return pairManager.getPairedDevices();
    }

    @Override
    public BluetoothDevice getRemoteDevice(String address) {
        return BluetoothUtil.getRemoteDevice(address);
    }

    @Override
    public int getScanType() {
        return discoveryManager.getScanType();
    }

    @Override
    public BluetoothDevice getSppConnectingDevice() {
        return sppManager.getSppConnectingDevice();
    }

    @Override
    public boolean isATTDevice(BluetoothDevice device) {
        if (bleManager.isATTDevice(device)) return true;
        if (device == null) return false;
        HistoryBluetoothDevice historyBluetoothDevice = findHistoryBluetoothDevice(device.getAddress());
        if (historyBluetoothDevice == null) return false;
        return historyBluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE;
    }

    @Override
    public boolean isBleConnecting() {
        return bleManager.isBleConnecting();
    }

    @Override
    public boolean isBleScanning() {
        return discoveryManager.isBleScanning();
    }

    @Override
    public boolean isBluetoothEnabled() {
        return BluetoothUtil.isBluetoothEnable();
    }

    @Override
    public boolean isBrEdrConnecting() {
        return brEdrManager.isBrEdrConnecting();
    }

    @Override
    public boolean isConnectedBLEDevice(BluetoothDevice bleDevice) {
        return isConnectedBleDevice(bleDevice);
    }

    @Override
    public boolean isConnectedBleDevice(BluetoothDevice bleDevice) {
        return bleManager.isConnectedBleDevice(bleDevice);
    }

    @Override
    public int isConnectedByA2dp(BluetoothDevice device) {
        return brEdrManager.isConnectedByA2dp(device);
    }

    @Override
    public int isConnectedByHfp(BluetoothDevice device) {
        return brEdrManager.isConnectedByHfp(device);
    }

    @Override
    public int isConnectedByProfile(BluetoothDevice device) {
        return brEdrManager.isConnectedByProfile(device);
    }

    /**
     * Counts only BLE or SPP links. A device connected just through A2DP or HFP profiles is not
     * connected here.
     */
    @Override
    public boolean isConnectedDevice(BluetoothDevice btDevice) {
        return isConnectedBleDevice(btDevice) || isConnectedSppDevice(btDevice);
    }

    @Override
    public boolean isConnectedSppDevice(BluetoothDevice btDevice) {
        return sppManager.isConnectedSppDevice(btDevice);
    }

    @Override
    public boolean isConnecting() {
        // True when this class or either helper holds an attempt. Through getConnectingDevice, a
        // helper's attempt is also copied into the field.
        return getConnectingDevice() != null
                || isBleConnecting() || isSppConnecting();
    }

    @Override
    public boolean isDeviceScanning() {
        return discoveryManager.isDeviceScanning();
    }

    @Override
    public boolean isPaired(BluetoothDevice btDevice) {
        return pairManager.isPaired(btDevice);
    }

    @Override
    public boolean isPairing(BluetoothDevice btDevice) {
        return pairManager.isPairing(btDevice);
    }

    @Override
    public boolean isReconnecting() {
        return reconnectManager.isReconnecting();
    }

    @Override
    public boolean isScanning() {
        return discoveryManager.isScanning();
    }

    @Override
    public boolean isSppConnecting() {
        return sppManager.isSppConnecting();
    }

    @Override
    public void reconnectHistoryBluetoothDevice(HistoryBluetoothDevice historyBluetoothDevice, long delay, OnReconnectHistoryRecordListener listener) {
        JL_Log.d(TAG, "reconnectHistoryBluetoothDevice", historyBluetoothDevice + "");
        int way = historyBluetoothDevice.getType();
        if (historyBluetoothDevice.getChipType() == 8 || historyBluetoothDevice.getChipType() == 9 || historyBluetoothDevice.getChipType() == 3 || historyBluetoothDevice.getChipType() == 12) {
            way = 0;
        }
        reconnectManager.reconnectDevice(historyBluetoothDevice.getAddress(), way, delay, listener);
    }

    @Override
    public boolean registerBluetoothCallback(IBluetoothCallback callback) {
        return callbackManager.addCallback(callback);
    }

    @Override
    public void removeHistoryDevice(HistoryBluetoothDevice historyBluetoothDevice, IActionCallback<HistoryBluetoothDevice> callback) {
        if (null != historyBluetoothDevice) {
            List<HistoryBluetoothDevice> historyBluetoothDeviceList = deviceAddrManager.getHistoryBtDeviceList();
            int index = deviceAddrManager.isContains(historyBluetoothDeviceList, historyBluetoothDevice.getAddress());
            if (index >= 0) {
                BluetoothDevice btDev = null;
                BluetoothDevice bleDev = null;
                String address = historyBluetoothDevice.getAddress();
                String edrAddr = deviceAddrManager.getDeviceAddr(historyBluetoothDevice.getAddress());
                // A record without a valid address cannot be unpaired, so only the stored record
                // is dropped.
                if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                    JL_Log.i(TAG, "removeHistoryDevice", "Not found cache address.");
                    List<HistoryBluetoothDevice> devices = new ArrayList<>();
                    devices.add(historyBluetoothDevice);
                    removeHistoryRecords(devices);
                } else {
                    // btDev comes from the record's own address and bleDev from its mapped
                    // address. The task keeps both so that checkRemoveHistoryTask can unpair each
                    // one.
                    btDev = getRemoteDevice(address);
                    bleDev = getRemoteDevice(edrAddr);
                    BluetoothDevice device = getRemoteDevice(address);
                    if (BluetoothUtil.deviceEquals(btDev, device) || BluetoothUtil.deviceEquals(bleDev, device)) {
                        disconnectBtDevice(device);
                    }
                    removeHistoryTask = new RemoveHistoryDeviceTask(historyBluetoothDevice, btDev, bleDev, callback);
                    JL_Log.i(TAG, "removeHistoryDevice", "task : " + removeHistoryTask);
                    checkRemoveHistoryTask();
                    // The early return skips the failure path below. The callback now waits for
                    // the task.
                    return;
                }
            } else {
                JL_Log.i(TAG, "removeHistoryDevice", "Not found cache history.");
            }
        }
        // Reached whenever the branches above did not return. Any pending task is dropped and the
        // callback gets error code 4113.
        removeHistoryTask = null;
        if (callback != null) {
            callback.onError(new BaseError(1, 4113, "remove historyDevice failed."));
        }
    }

    @Override
    public void removeOnBrEdrListener(OnBrEdrListener listener) {
        brEdrManager.removeOnBrEdrListener(listener);
    }

    @Override
    public void removeOnBtBleListener(OnBtBleListener listener) {
        bleManager.removeOnBtBleListener(listener);
    }

    @Override
    public void removeOnBtDevicePairListener(OnBtDevicePairListener listener) {
        pairManager.removeOnBtDevicePairListener(listener);
    }

    @Override
    public void removeOnBtDiscoveryListener(OnBtDiscoveryListener listener) {
        discoveryManager.removeOnBtDiscoveryListener(listener);
    }

    @Override
    public void removeOnBtSppListener(OnBtSppListener listener) {
        sppManager.removeOnBtSppListener(listener);
    }

    @Override
    public boolean requestBleMtu(BluetoothDevice device, int mtu) {
        return bleManager.requestBleMtu(device, mtu);
    }

    @Override
    public boolean setActivityBluetoothDevice(BluetoothDevice device) {
        return brEdrManager.setActivityBluetoothDevice(device);
    }

    /**
     * A null option is replaced with the default. The same option object is then given to the base
     * class and to all five helpers, so they share one configuration.
     */
    @Override
    public void setBluetoothOption(BluetoothOption option) {
        if (option == null) {
            option = BluetoothOption.createDefaultOption();
        }
        super.setBluetoothOption(option);
        discoveryManager.setBluetoothOption(option);
        pairManager.setBluetoothOption(option);
        bleManager.setBluetoothOption(option);
        sppManager.setBluetoothOption(option);
        brEdrManager.setBluetoothOption(option);
    }

    @Override
    public void setConnectedBleDevice(BluetoothDevice device) {
        bleManager.setConnectedBleDevice(device);
    }

    @Override
    public void setConnectedDevice(BluetoothDevice connectedDevice) {
        BluetoothDevice lastConnectedDevice = getConnectedDevice();
        if (BluetoothUtil.deviceEquals(lastConnectedDevice, connectedDevice)) {
            return;
        }
        this.connectedDevice = connectedDevice;
        if (isConnectedDevice(connectedDevice)) {
            if (isConnectedBleDevice(connectedDevice)) {
                setConnectedBleDevice(connectedDevice);
            } else if (isConnectedSppDevice(connectedDevice)) {
                setConnectedSppDevice(connectedDevice);
            }
            saveDeviceAddress(connectedDevice);
            if (lastConnectedDevice != null) {
                callbackManager.onSwitchConnectedDevice(connectedDevice);
            }
        }
        JL_Log.d(TAG, "setConnectedDevice", "device : " + BluetoothUtil.printBtDeviceInfo(this.connectedDevice));
    }

    @Override
    public void setConnectedSppDevice(BluetoothDevice device) {
        sppManager.setConnectedSppDevice(device);
    }

    @Override
    public int pair(BluetoothDevice btDevice) {
        return pairManager.pair(btDevice);
    }

    @Override
    public int pair(BluetoothDevice btDevice, @IntRange(from = 0, to = 2) int way) {
        return pairManager.pair(btDevice, way);
    }

    @Override
    public int startBLEScan(long timeout) {
        return discoveryManager.startBLEScan(timeout);
    }

    @Override
    public int startConnectByBreProfiles(BluetoothDevice device) {
        JL_Log.d(TAG, "startConnectByBreProfiles", "edrDevice : " + printDeviceInfo(device));
        return brEdrManager.connectBrEdrDevice(device);
    }

    @Override
    public int startDeviceScan(long timeout) {
        return discoveryManager.startDeviceScan(timeout);
    }

    @Override
    public int stopBLEScan() {
        return discoveryManager.stopBLEScan();
    }

    @Override
    public int stopDeviceScan() {
        return discoveryManager.stopDeviceScan();
    }

    @Override
    public boolean stopReconnect() {
        if (!isReconnecting()) {
            return false;
        }
        reconnectManager.stopReconnect();
        return true;
    }

    @Override
    public void syncHistoryBtDeviceRecord() {
        if (checkBtEnvIsInvalid("syncHistoryBtDeviceRecord")) {
            return;
        }
        List<BluetoothDevice> btDeviceList = getPairedDevices();
        if (null == btDeviceList) return;
        List<HistoryBluetoothDevice> bluetoothDeviceList = deviceAddrManager.getHistoryBtDeviceList();
        if (null == bluetoothDeviceList) return;
        List<HistoryBluetoothDevice> deleteDeviceList = new ArrayList<>();
        for (HistoryBluetoothDevice mBluetoothDevice : bluetoothDeviceList) {
            if (null == mBluetoothDevice) continue;
            String mAddress = mBluetoothDevice.getAddress();
            String mMappedAddr = deviceAddrManager.getDeviceAddr(mAddress);
            HistoryBluetoothDevice mDeleteDevice = mBluetoothDevice;
            if (mBluetoothDevice.getType() == 0) {
                if (mMappedAddr == null
                        || mBluetoothDevice.getChipType() == 12
                        || mBluetoothOption.isMandatoryUseBLE()) {
                    continue;
                }
            }
            for (BluetoothDevice pairedDevice : btDeviceList) {
                if (null == pairedDevice) continue;
                String address = pairedDevice.getAddress();
                if (address.equals(mAddress) || address.equals(mMappedAddr)) {
                    mDeleteDevice = null;
                    break;
                }
            }
            if (null != mDeleteDevice) {
                JL_Log.d(TAG, "syncHistoryBtDeviceRecord", "mDeleteDevice : " + mDeleteDevice);
                deleteDeviceList.add(mDeleteDevice);
            }
        }
        removeHistoryRecords(deleteDeviceList);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void synchronizationBtDeviceStatus() {
        if (checkBtEnvIsInvalid("synchronizationBtDeviceStatus")) {
            return;
        }
        BluetoothDevice btDevice = getConnectedDevice();
        if (btDevice == null) {
            if (!isConnecting() && !reconnectManager.isReconnecting()) {
                fastConnect();
            }
            return;
        }
        if (deviceStatusManager.isMandatoryUpgrade(btDevice)) {
            return;
        }
        if (deviceStatusManager.isEnterLowPowerMode(btDevice)
                || mBluetoothOption.isEnterLowPowerMode()) {
            return;
        }
        BluetoothDevice mCacheEdrDevice = getCacheEdrDevice(btDevice);
        int a2dpState = isConnectedByProfile(mCacheEdrDevice);
        if (null != mCacheEdrDevice && mCacheEdrDevice.getType() != BluetoothDevice.DEVICE_TYPE_LE && (a2dpState == BluetoothProfile.STATE_DISCONNECTED)) {
            startConnectByBreProfiles(mCacheEdrDevice);
        }
    }

    @Override
    public boolean tryToPair(BluetoothDevice btDevice) {
        return pairManager.tryToPair(btDevice);
    }

    @Override
    public boolean tryToPair(BluetoothDevice btDevice, int way) {
        return pairManager.tryToPair(btDevice, way);
    }

    @Override
    public boolean tryToUnPair(BluetoothDevice btDevice) {
        return pairManager.tryToUnPair(btDevice);
    }

    @Override
    public int unPair(BluetoothDevice btDevice) {
        return pairManager.unPair(btDevice);
    }

    @Override
    public boolean unregisterBluetoothCallback(IBluetoothCallback callback) {
        return callbackManager.removeCallback(callback);
    }

    @Override
    public void writeDataByBleAsync(BluetoothDevice device, UUID serviceUUID, UUID writeUUID, byte[] data, OnWriteDataCallback callback) {
        bleManager.writeDataByBleAsync(device, serviceUUID, writeUUID, data, callback);
    }

    @Override
    public boolean writeDataByBleSync(BluetoothDevice device, UUID serviceUUID, UUID writeUUID, byte[] data) {
        return bleManager.writeDataByBleSync(device, serviceUUID, writeUUID, data);
    }

    @Override
    public boolean writeDataToBLEDevice(BluetoothDevice bleDevice, UUID serviceUUID, UUID writeUUID, byte[] data) {
        boolean success = isConnectedBLEDevice(bleDevice);
        if (success) {
            writeDataByBleAsync(bleDevice, serviceUUID, writeUUID, data, BluetoothOperationImpl::onBleWriteResult);
        } else {
            JL_Log.d(TAG, "writeDataToBLEDevice", CommonUtil.formatString("Device(%s) is disconnected.", printDeviceInfo(bleDevice)));
        }
        return success;
    }

    @Override
    public boolean writeDataToSppDevice(BluetoothDevice spp, byte[] data) {
        return sppManager.writeDataToSppDevice(spp, data);
    }

    public final void setConnectingDevice(BluetoothDevice device) {
        connectingDevice = device;
    }

    public final void registerAclReceiver() {
        // The receiver listens only for ACL connect and disconnect broadcasts. It is registered
        // through getContext().
        if (aclReceiver == null) {
            aclReceiver = new BluetoothReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            getContext().registerReceiver(aclReceiver, intentFilter);
        }
    }

    public final void unregisterAclReceiver() {
        if (aclReceiver != null) {
            getContext().unregisterReceiver(aclReceiver);
            aclReceiver = null;
        }
    }

    public final boolean isBleDevice(BluetoothDevice device) {
        // Decided by the shared helper from the current option and the device. connectBtDevice
        // uses it for UNKNOWN and DUAL devices.
        return BluetoothUtil.isUseBle(getBluetoothOption(), device);
    }

    public final boolean isMatchDevice(BluetoothDevice srcDevice, BluetoothDevice tarDevice) {
        return deviceAddrManager.isMatchDevice(srcDevice, tarDevice);
    }

    /**
     * A device is known if it matches the current connecting device through the address manager,
     * has a history record, or has a BLE or SPP link. Status and profile events for any other
     * device are dropped.
     */
    public final boolean isKnownDevice(BluetoothDevice device) {
        if (device == null) return false;
        return isMatchDevice(device, getConnectingDevice())
                || deviceAddrManager.findHistoryBluetoothDevice(device) != null
                || isConnectedDevice(device);
    }

    public final boolean isMappedSppDeviceConnected(BluetoothDevice device) {
        // Looks up the mapped counterpart address and reports whether that device has an SPP link.
        // A null device, or no device for the mapping, gives false.
        if (device == null) return false;
        BluetoothDevice mappedDevice = getRemoteDevice(deviceAddrManager.getDeviceAddr(device.getAddress()));
        if (mappedDevice != null) {
            return isConnectedSppDevice(mappedDevice);
        }
        return false;
    }

    public final void onBrEdrDeviceMapped(BluetoothDevice device, BluetoothDevice edrDevice) {

    }

    /**
     * An option MTU above 20 triggers an MTU request. If the request is accepted, status 1 is held
     * back until onBleMtuChanged. For example, MTU 20 reports connected at once, while MTU 512
     * with an accepted request waits for the MTU callback.
     */
    public final void handleBleConnected(BluetoothDevice device) {
        int mtu = getBluetoothOption().getMtu();
        if (mtu > 20) {
            mtuRequesting = requestBleMtu(device, mtu);
        } else {
            mtuRequesting = false;
        }
        if (!mtuRequesting) {//不需要mtu流程
            notifyConnectionStatus(device, 1);
        }
    }

    /**
     * Reselects the current device after a removal. If no BLE or SPP links are left, the current
     * device is cleared. If the removed device was current, the history list is walked from its
     * last entry to its first, and the first entry whose address is connected becomes current.
     */
    public final void switchConnectedDeviceAfterRemoval(BluetoothDevice device) {
        List<BluetoothDevice> connectedList = getConnectedDeviceList();
        if (connectedList.isEmpty()) {
            setConnectedDevice(null);
            return;
        }
        if (BluetoothUtil.deviceEquals(getConnectedDevice(), device)) {
            List<HistoryBluetoothDevice> historyDeviceList = deviceAddrManager.getHistoryBtDeviceList();
            if (historyDeviceList != null) {
                for (int i = historyDeviceList.size() - 1; i >= 0; i--) {
                    HistoryBluetoothDevice historyDevice = historyDeviceList.get(i);
                    if (historyDevice != null) {
                        BluetoothDevice target = getRemoteDevice(historyDevice.getAddress());
                        if (isConnectedDevice(target)) {
                            setConnectedDevice(target);
                            break;
                        }
                    }
                }
            }
        }
    }

    private void disconnectAllDevices() {
        // getConnectedDeviceList returns a new list, so disconnecting and clearing status inside
        // the loop does not disturb the iteration.
        List<BluetoothDevice> connectedList = getConnectedDeviceList();
        for (BluetoothDevice dev : connectedList) {
            if (dev == null) continue;
            disconnectBtDevice(dev);
            removeDeviceState(dev);
        }
        setConnectedDevice(null);
    }

    /**
     * Clears stored status for both the mapped counterpart address (when valid) and the device
     * itself. It then lets switchConnectedDeviceAfterRemoval pick a new current device.
     */
    public final void removeDeviceState(BluetoothDevice device) {
        if (device == null) return;
        String mappedAddr = deviceAddrManager.getDeviceAddr(device.getAddress());
        JL_Log.d(TAG, "removeDevice", "device : " + device + ", mMappedAddr = " + mappedAddr);
        if (BluetoothAdapter.checkBluetoothAddress(mappedAddr)) {
            deviceStatusManager.removeDeviceStatus(mappedAddr);
        }
        deviceStatusManager.removeDeviceStatus(device);
        switchConnectedDeviceAfterRemoval(device);
    }

    /**
     * Only connected devices are saved. The type stored is 1 for an SPP link, 2 for an ATT device
     * and 0 otherwise, and the last-connected BLE address cache is updated too.
     */
    public final void saveDeviceAddress(BluetoothDevice device) {
        if (!isConnectedDevice(device)) return;
        int btType = 0;
        if (isConnectedSppDevice(device)) {
            btType = 1;
        } else if (isATTDevice(device)) {
            btType = 2;
        }
        deviceAddrManager.saveBluetoothDeviceAddr(device, btType);
        deviceAddrManager.saveCacheBleDeviceAddr(device);
    }

    /**
     * Filters status events: unknown devices, and a status equal to the one the status manager
     * already holds, are dropped. Any status other than 3 clears a matching connecting mark and
     * its timer. Status 1 then sets the current device if there is none, and 0 or 2 clear the
     * device's state. For example, while connecting D, a BLE status of 1 for D clears the
     * connecting mark, makes D current if empty, saves its address and calls onConnection(D, 1).
     */
    public final void notifyConnectionStatus(BluetoothDevice device, int status) {
        if (!isKnownDevice(device)) return;
        int connectionState = deviceStatusManager.getDeviceConnectStatus(device);
        JL_Log.d(TAG, "notifyConnectionStatus", "device : " + printDeviceInfo(device)
                + ", status : " + BluetoothUtil.printConnectionState(status)
                + ", connectionState : " + BluetoothUtil.printConnectionState(connectionState));
        if (connectionState == status) {
            JL_Log.w(TAG, "notifyConnectionStatus", "same status. skip");
            return;
        }
        // 3 means connecting, which leaves the connecting state as it is
        if (status != 3) {
            // Matched through the address manager rather than by plain equality, so the connecting
            // mark and timer are cleared only for a device it considers the same.
            if (isMatchDevice(device, getConnectingDevice())) {
                setConnectingDevice(null);
                handler.removeMessages(MSG_CONNECT_DEVICE_TIMEOUT);
            }
            switch (status) {
                case 1:
                    if (null == getConnectedDevice()) {
                        setConnectedDevice(device);
                    }
                    JL_Log.d(TAG, "notifyConnectionStatus", "connected List : " + getConnectedDeviceList().size());
                    break;
                case 0:
                case 2:
                    removeDeviceState(device);
                    break;
                default:
                    break;
            }
            // For statuses 0 and 2 the device is normally no longer connected, so
            // saveDeviceAddress returns without writing.
            saveDeviceAddress(device);
        }
        callbackManager.onConnection(device, status);
    }

    public final void notifyDeviceConnectStatus(BluetoothDevice device, int connectionStatus) {
        callbackManager.onBtDeviceConnectStatus(device, connectionStatus);
    }

    /**
     * Reacts to a classic profile connecting on a known device. Devices the BR/EDR helper is
     * itself connecting, and the current connecting device, are ignored. A2DP always qualifies.
     * HFP qualifies only if A2DP is already connected or the device has no A2DP. The option must
     * allow reconnect. An existing BLE link on the mapped address is reported as a success.
     * Otherwise a reconnect is scheduled after at least 800 ms; for example, a reconnect delay of
     * 500 gives 800.
     */
    public final void handleBrEdrProfileStatus(BluetoothDevice device, int profileType, int status) {
        BluetoothDevice connectingDevice = brEdrManager.getConnectingBrEdrDevice();
        if (BluetoothUtil.deviceEquals(connectingDevice, device)) {
            JL_Log.i(TAG, "handleBrEdrProfileStatus",
                    CommonUtil.formatString("Connecting brEdr, device : %s, protocol : %d, status : %s",
                            printDeviceInfo(device), profileType, BluetoothUtil.printBtConnection(status)));
            return;
        }
        if (!isKnownDevice(device) || BluetoothUtil.deviceEquals(device, getConnectingDevice())) {
            return;
        }
        JL_Log.d(TAG, "handleBrEdrProfileStatus", CommonUtil.formatString("device : %s, protocol : %d, status : %s", printDeviceInfo(device), profileType, BluetoothUtil.printBtConnection(status)));
        if (status != BluetoothProfile.STATE_CONNECTED) return;
        boolean needReconnect;
        switch (profileType) {
            case BluetoothProfile.A2DP:
                needReconnect = true;
                break;
            case BluetoothProfile.HEADSET:
                needReconnect = (isConnectedByA2dp(device) == BluetoothProfile.STATE_CONNECTED) || !deviceHasA2dp(device);
                break;
            default:
                needReconnect = false;
                break;
        }
        if (!needReconnect || !getBluetoothOption().isReconnect()) return;
        String mappedAddr = deviceAddrManager.getDeviceAddr(device.getAddress());
        int way = getConnectWay(device);
        BluetoothDevice conDevice = null;
        // Way 1 means an SPP connection, way 0 the mapped BLE device.
        if (way == 1) {
            if (isConnectedSppDevice(device)) {
                // Writes the field directly, so the helper update, address save and switch
                // callback in setConnectedDevice do not happen.
                connectedDevice = device;
            }
        } else {
            BluetoothDevice bleDevice = getRemoteDevice(mappedAddr);
            if (bleDevice != null && isConnectedBLEDevice(bleDevice)) {
                conDevice = bleDevice;
            }
        }
        JL_Log.d(TAG, "handleBrEdrProfileStatus", "connected device : " + printDeviceInfo(conDevice));
        if (conDevice != null) {
            onBrEdrDeviceMapped(conDevice, device);
            handleConnectSuccess(conDevice);
        } else {
            BluetoothDevice target = device;
            // With way 0 the reconnect aims at the mapped BLE address, falling back to the profile
            // device when there is no mapping.
            if (way == 0) {
                target = getRemoteDevice(mappedAddr);
                if (target == null) target = device;
            }
            long delay = Math.max(getBluetoothOption().getReconnectDelay(), 800);
            // A pending reconnect is replaced, so only the latest target is tried.
            handler.removeMessages(MSG_RECONNECT_DEVICE);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_RECONNECT_DEVICE, target), delay);
        }
    }

    /**
     * Returns -1 for null. Otherwise it returns the stored way for the address, then the stored
     * way for its mapped address, then the option priority. For example, a BLE address with
     * nothing stored whose classic counterpart was saved with way 1 gives 1.
     */
    public final int getConnectWay(BluetoothDevice device) {
        if (null == device) return -1;
        int way = deviceAddrManager.getDeviceConnectWay(device.getAddress());
        if (way != -1) return way;
        String mappedAddr = deviceAddrManager.getDeviceAddr(device.getAddress());
        int tmp = deviceAddrManager.getDeviceConnectWay(mappedAddr);
        if (tmp != -1) return tmp;
        return getBluetoothOption().getPriority();
    }

    /**
     * Skipped when the status manager already holds status 1, or when the device fails the
     * certification check.
     */
    public final void handleConnectSuccess(BluetoothDevice device) {
        int connectionState = deviceStatusManager.getDeviceConnectStatus(device);
        JL_Log.d(TAG, "onConnectSuccess", "connectionState = " + BluetoothUtil.printConnectionState(connectionState));
        if (connectionState == 1) return;
        if (!checkDeviceIsCertify(device)) return;
        notifyConnectionStatus(device, 1);
    }

    /**
     * Skipped when the status manager already holds status 2. Otherwise it reports 2 before
     * tearing down both the device's link and its mapped link.
     */
    public final void handleConnectFailed(BluetoothDevice device) {
        int connectionState = deviceStatusManager.getDeviceConnectStatus(device);
        JL_Log.d(TAG, "onConnectFailed", "connectionState = " + BluetoothUtil.printConnectionState(connectionState));
        if (connectionState == 2) return;
        notifyConnectionStatus(device, 2);
        disconnectBtDevice(device);
    }

    /**
     * True only when the device has just become unbonded, connect permission is granted, a removal
     * task is pending, and the device is one of the task's two devices. The task is then moved on,
     * and the caller stops its usual bond handling.
     */
    public final boolean handleRemoveTaskDevice(BluetoothDevice device) {
        if (device != null
                && CommonUtil.checkHasConnectPermission(mContext)
                && device.getBondState() == BluetoothDevice.BOND_NONE
                && removeHistoryTask != null) {
            if (BluetoothUtil.deviceEquals(device, removeHistoryTask.getHistoryDevice())) {
                checkRemoveHistoryTask();
                return true;
            } else if (BluetoothUtil.deviceEquals(device, removeHistoryTask.getMappedDevice())) {
                checkRemoveHistoryTask();
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the removal task on by one step. If the first device is paired, an unpair request goes
     * out for it. If not, and the second is paired, the request goes out for the second. If
     * neither is paired, the record is deleted and success is reported. An accepted unpair request
     * leaves the task pending until the next unbond event calls back here. A rejected request
     * still deletes the record, but reports error 4113.
     */
    public final void checkRemoveHistoryTask() {
        if (removeHistoryTask == null || !CommonUtil.checkHasConnectPermission(mContext)) {
            JL_Log.i(TAG, "checkRemoveHistoryDeviceTask", "param is error.");
            return;
        }
        HistoryBluetoothDevice searchDevice = removeHistoryTask.getHistoryBluetoothDevice();
        BluetoothDevice first = removeHistoryTask.getHistoryDevice();
        BluetoothDevice second = removeHistoryTask.getMappedDevice();
        IActionCallback<HistoryBluetoothDevice> tmpCallback = removeHistoryTask.getCallback();
        // After the swap, first may be null when the task held no mapped device. isPaired then
        // decides whether the second device is checked.
        if (first != null && first.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) { // the classic device is handled second
            BluetoothDevice tmp = second;
            second = first;
            first = tmp;
        }
        boolean isPairFirstDevice = isPaired(first);
        JL_Log.d(TAG, "checkRemoveHistoryDeviceTask", "isPairFirstDevice : " + isPairFirstDevice);
        if (!isPairFirstDevice) {
            boolean isPairSecondDevice = isPaired(second);
            JL_Log.d(TAG, "checkRemoveHistoryDeviceTask", "isPairSecondDevice : " + isPairSecondDevice);
            if (!isPairSecondDevice) {
                List<HistoryBluetoothDevice> removeDevices = new ArrayList<>();
                removeDevices.add(searchDevice);
                removeHistoryRecords(removeDevices);
                removeHistoryTask = null;
                if (tmpCallback != null) {
                    tmpCallback.onSuccess(searchDevice);
                }
            } else {
                boolean isAddUnPairSecondDevice = tryToUnPair(second);
                JL_Log.d(TAG, "checkRemoveHistoryDeviceTask", "isAddUnPairSecondDevice : " + isAddUnPairSecondDevice);
                if (!isAddUnPairSecondDevice) {
                    List<HistoryBluetoothDevice> removeDevices = new ArrayList<>();
                    removeDevices.add(searchDevice);
                    removeHistoryRecords(removeDevices);
                    removeHistoryTask = null;
                    if (tmpCallback != null) {
                        tmpCallback.onError(new BaseError(1, 4113, "removeHistoryDevice failed."));
                    }
                }
            }
        } else {
            boolean isAddUnPairFirstDevice = tryToUnPair(first);
            JL_Log.d(TAG, "checkRemoveHistoryDeviceTask", "isAddUnPairFirstDevice : " + isAddUnPairFirstDevice);
            if (!isAddUnPairFirstDevice) {
                List<HistoryBluetoothDevice> removeDevices = new ArrayList<>();
                removeDevices.add(searchDevice);
                removeHistoryRecords(removeDevices);
                removeHistoryTask = null;
                if (tmpCallback != null) {
                    tmpCallback.onError(new BaseError(1, 4113));
                }
            }
        }
    }

    /**
     * Does nothing for empty lists, or when more records are to be removed than are stored.
     * Records are removed using their equals. When something was removed, the list is persisted.
     * Then, for each removed record, the last-connected cache is cleared if it matches, and the
     * address mapping is dropped when the mapped address is valid.
     */
    public final void removeHistoryRecords(List<HistoryBluetoothDevice> removeDevs) {
        List<HistoryBluetoothDevice> historyList = deviceAddrManager.getHistoryBtDeviceList();
        if (null == historyList || historyList.isEmpty() || removeDevs == null || removeDevs.isEmpty() || historyList.size() < removeDevs.size())
            return;
        boolean isDeleteRecord = historyList.removeAll(removeDevs);
        JL_Log.d(TAG, "removeHistoryRecord", "isDeleteRecord : " + isDeleteRecord);
        if (isDeleteRecord) {
            deviceAddrManager.syncHistoryBluetoothDeviceRecord(historyList);
            String cacheBleDeviceAddr = deviceAddrManager.getCacheBleDeviceAddr();
            for (HistoryBluetoothDevice device : removeDevs) {
                if (device == null) continue;
                String address = device.getAddress();
                String mappedAddr = deviceAddrManager.getDeviceAddr(address);
                // Records of any type other than 0 are matched against the cache by their mapped
                // address instead of their own.
                if (device.getType() != 0) {
                    address = mappedAddr;
                }
                if (deviceAddrManager.isMatchDevice(cacheBleDeviceAddr, address)) { // 去除最后一次连接记录
                    JL_Log.d(TAG, "removeHistoryRecord", "removeCacheBluetoothDeviceAddr " + cacheBleDeviceAddr);
                    deviceAddrManager.removeCacheBluetoothDeviceAddr();
                }
                if (BluetoothAdapter.checkBluetoothAddress(mappedAddr)) {
                    JL_Log.d(TAG, "removeHistoryRecord", "removeDeviceAddr " + mappedAddr);
                    deviceAddrManager.removeDeviceAddr(address);
                }
            }
        }
    }

    /**
     * Forwards A2DP and HFP status to the callbacks, then lets handleBrEdrProfileStatus decide on
     * a reconnect.
     */
    public final OnBrEdrListener brEdrListener = new OnBrEdrListener() {
        @Override
        public void onA2dpStatus(BluetoothDevice device, int status) {
            callbackManager.onA2dpStatus(device, status);
            handleBrEdrProfileStatus(device, BluetoothProfile.A2DP, status);
        }

        @Override
        public void onBrEdrConnection(BluetoothDevice device, int status) {
            callbackManager.onBrEdrConnection(device, status);
            // An ACL-level classic connection of a device other than the one being connected, with
            // reconnect enabled and a history record present, leads to the BLE device at the
            // record's address. It is reported as connected if already linked, or reconnected
            // after at least 300 ms, a lower minimum than the 800 ms in the profile path.
            if (!BluetoothUtil.deviceEquals(device, getConnectingDevice())) {
                //非连接设备,检查重连
                boolean isNeedReconnect = status == BluetoothProfile.STATE_CONNECTED;
                if (isNeedReconnect && getBluetoothOption().isReconnect()) {
                    HistoryBluetoothDevice historyDevice = deviceAddrManager.findHistoryBluetoothDevice(device);
                    if (historyDevice != null) {
                        BluetoothDevice bleDevice = getRemoteDevice(historyDevice.getAddress());
                        if (isConnectedBLEDevice(bleDevice)) {
                            handleConnectSuccess(bleDevice);
                        } else {//开始回连
                            long delay = Math.max(getBluetoothOption().getReconnectDelay(), 300);
                            handler.removeMessages(MSG_RECONNECT_DEVICE);
                            handler.sendMessageDelayed(handler.obtainMessage(MSG_RECONNECT_DEVICE, bleDevice), delay);
                        }
                    }
                }
            }
        }

        @Override
        public void onDeviceUuids(BluetoothDevice device, ParcelUuid[] uuids) {
            callbackManager.onDeviceUuidsDiscovery(device, uuids);
        }

        // Intentionally left empty.
        @Override
        public void onEdrService(boolean isConnected, int serviceType, BluetoothProfile bluetoothProfile) {

        }

        @Override
        public void onHfpStatus(BluetoothDevice device, int status) {
            callbackManager.onHfpStatus(device, status);
            handleBrEdrProfileStatus(device, BluetoothProfile.HEADSET, status);
        }
    };

    /**
     * Forwards discovery events. When a BLE scan starts, it also reports connected BLE devices
     * that are known from history.
     */
    public final OnBtDiscoveryListener discoveryListener = new OnBtDiscoveryListener() {
        @Override
        public void onDiscoveryDevice(BluetoothDevice device, BleScanMessage bleMessage) {
            callbackManager.onDiscovery(device);
            callbackManager.onDiscovery(device, bleMessage);
        }

        @Override
        public void onDiscoveryError(BaseError error) {
            callbackManager.onError(error);
        }

        @Override
        public void onDiscoveryStatusChange(boolean isBle, boolean isStart) {
            callbackManager.onDiscoveryStatus(isBle, isStart);
            if (isBle && isStart) {
                addConnectedBleDevices();
            }
        }

        @Override
        public void onShowProductDialog(BluetoothDevice device, BleScanMessage bleMessage) {
            callbackManager.onShowDialog(device, bleMessage);
        }
    };

    /**
     * Lists BLE devices the system reports as connected. Each one that has a history record, has
     * no BLE link in this class, and is not already in the discovered list is reported as
     * discovered, with the enable-connect flag set.
     */
    public final void addConnectedBleDevices() {
        List<BluetoothDevice> btList = BluetoothUtil.getConnectedBleDeviceList(mContext);
        if (null != btList) {
            for (BluetoothDevice device : btList) {
                if (deviceAddrManager.findHistoryBluetoothDevice(device) != null
                        && !isConnectedBLEDevice(device)
                        && !discoveryManager.getDiscoveredBluetoothDevices().contains(device)) {
                    callbackManager.onDiscovery(device);
                    BluetoothOperationImpl.this.callbackManager.onDiscovery(device, new BleScanMessage().setEnableConnect(true));
                }
            }
        }
    }

    /**
     * Forwards adapter and bond changes to the callbacks. Unbond events drive history removal and
     * clean-up.
     */
    public final OnBtDevicePairListener pairListener = new OnBtDevicePairListener() {
        @Override
        public void onAdapterStatus(boolean bOn, boolean enable) {
            callbackManager.onAdapterStatus(bOn, enable);
        }

        @Override
        public void onBtDeviceBond(BluetoothDevice device, int bondStatus) {
            callbackManager.onBondStatus(device, bondStatus);
            if (null != device && bondStatus == BluetoothDevice.BOND_NONE) {
                if (handleRemoveTaskDevice(device)) {
                    JL_Log.d(TAG, "onBtDeviceBond", CommonUtil.formatString("device(%s) is Task Device.", printDeviceInfo(device)));
                    return;
                }
                HistoryBluetoothDevice historyBluetoothDevice = deviceAddrManager.findHistoryBluetoothDevice(device);
                JL_Log.d(TAG, "onBtDeviceBond", "device : " + printDeviceInfo(device) + ", " + historyBluetoothDevice);
                if (historyBluetoothDevice != null) {
                    String address = historyBluetoothDevice.getAddress();
                    BluetoothDevice tDevice = getRemoteDevice(address);
                    if (null != tDevice && isConnectedDevice(tDevice)) {
                        disconnectBtDevice(tDevice);
                    }
                    syncHistoryBtDeviceRecord();
                }
            }
        }

        @Override
        public void onDeviceUuids(BluetoothDevice device, ParcelUuid[] uuids) {
        }

        @Override
        public void onPairError(BluetoothDevice device, BaseError error) {
            callbackManager.onError(error);
            if (error != null) {
                int subCode = error.getSubCode();
                if (subCode == 4102 || subCode == 12291) {
                    String address = error.getMessage();
                    if (BluetoothAdapter.checkBluetoothAddress(address)) {
                        if (removeHistoryTask != null) {
                            BluetoothDevice srcDev = removeHistoryTask.getHistoryDevice();
                            BluetoothDevice targetDev = removeHistoryTask.getMappedDevice();
                            boolean flag = false;
                            if (srcDev != null && address.equals(srcDev.getAddress())) {
                                flag = true;
                            } else if (targetDev != null && address.equals(targetDev.getAddress())) {
                                flag = true;
                            }
                            if (flag) {
                                if (subCode == 4102) {
                                    HistoryBluetoothDevice bluetoothDevice = removeHistoryTask.getHistoryBluetoothDevice();
                                    if (bluetoothDevice != null) {
                                        List<HistoryBluetoothDevice> removeDevs = new ArrayList<>();
                                        removeDevs.add(bluetoothDevice);
                                        removeHistoryRecords(removeDevs);
                                    }
                                    JL_Log.i(TAG, "onPairError", "Un-Pair Bluetooth Device failed. But the record is still deleted.");
                                    IActionCallback<HistoryBluetoothDevice> callback = removeHistoryTask.getCallback();
                                    if (callback != null) {
                                        callback.onSuccess(bluetoothDevice);
                                    }
                                    BluetoothDevice deleteDevice = null;
                                    if (isConnectedDevice(srcDev)) {
                                        deleteDevice = srcDev;
                                    } else if (isConnectedDevice(targetDev)) {
                                        deleteDevice = targetDev;
                                    }
                                    if (deleteDevice != null) {
                                        disconnectBtDevice(deleteDevice);
                                    }
                                } else {
                                    IActionCallback<HistoryBluetoothDevice> callback = removeHistoryTask.getCallback();
                                    if (callback != null) {
                                        error.setMessage("pairing callback timeout.");
                                        callback.onError(error);
                                    }
                                }
                                removeHistoryTask = null;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * No-op completion for writeDataToBLEDevice.
     */
    public static void onBleWriteResult(BluetoothDevice bleDevice, UUID serviceUUID, UUID ctrlUUID, boolean success, byte[] data) {

    }

    /**
     * SPP status reaches notifyConnectionStatus as it is, with no MTU step between.
     */
    public final OnBtSppListener sppListener = new OnBtSppListener() {
        @Override
        public void onSppConnection(BluetoothDevice device, int status) {
            callbackManager.onSppStatus(device, status);
            notifyConnectionStatus(device, status);
        }

        @Override
        public void onSppDataNotify(BluetoothDevice device, UUID uuid, byte[] data) {
            callbackManager.onSppDataNotification(device, data);
        }

        @Override
        public void onSwitchSppDevice(BluetoothDevice switchDevice) {

        }
    };

    /**
     * BLE status 1 goes through handleBleConnected, so connected can wait for an MTU change. Other
     * statuses are reported at once.
     */
    public final OnBtBleListener bleListener = new OnBtBleListener() {
        @Override
        public void onBleBond(BluetoothDevice device, int bondStatus) {

        }

        @Override
        public void onBleConnection(BluetoothDevice device, int status) {
            callbackManager.onBleConnection(device, status);
            if (status == 1) {
                handleBleConnected(device);
            } else {
                notifyConnectionStatus(device, status);
            }
        }

        @Override
        public void onBleDataNotify(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data) {
            callbackManager.onBleDataNotification(device, serviceUUID, characteristicUUID, data);
        }

        @Override
        public void onBleMtuChanged(BluetoothDevice device, int mtu, int status) {
            callbackManager.onBleDataBlockChanged(device, mtu, status);
            if (mtuRequesting) {
                mtuRequesting = false;
                notifyConnectionStatus(device, 1);
            }
        }

        @Override
        public void onBleNotificationStatus(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, boolean isSuccess) {
            callbackManager.onBleNotificationStatus(device, serviceUUID, characteristicUUID, isSuccess);
        }

        @Override
        public void onBleWriteStatus(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data, int status) {
            callbackManager.onBleWriteStatus(device, serviceUUID, characteristicUUID, data, status);
        }

        @Override
        public void onConnectionUpdatedCallback(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
            callbackManager.onConnectionUpdated(gatt, interval, latency, timeout, status);
        }

        @Override
        public void onSwitchBleDevice(BluetoothDevice switchDevice) {

        }
    };

    /**
     * Timeout: a device still not connected is failed through handleConnectFailed (status 2 and
     * disconnect), and the connecting mark is cleared either way. Reconnect: connectBtDevice picks
     * the way again from the device type. A message whose obj is not a BluetoothDevice returns
     * false.
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CONNECT_DEVICE_TIMEOUT: {
                if (!(msg.obj instanceof BluetoothDevice)) return false;
                BluetoothDevice device = (BluetoothDevice) msg.obj;
                if (!isConnectedDevice(device)) {
                    JL_Log.i(TAG, "MSG_CONNECT_DEVICE_TIMEOUT", "device : " + printDeviceInfo(device));
                    handleConnectFailed(device);
                }
                setConnectingDevice(null);
            }
            return true;

            case MSG_RECONNECT_DEVICE: {
                if (!(msg.obj instanceof BluetoothDevice)) return false;
                BluetoothDevice device = (BluetoothDevice) msg.obj;
                connectBtDevice(device);
            }
            return true;

            default:
                break;
        }
        return true;
    }

    /**
     * Turns ACL connect and disconnect broadcasts into raw connect-status callbacks. It does not
     * touch the connecting or connected fields.
     */
    public class BluetoothReceiver extends BroadcastReceiver {
        /**
         * Private constructor; registerAclReceiver creates the only instance.
         */
        private BluetoothReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            BluetoothDevice device;
            switch (action) {
                case BluetoothDevice.ACTION_ACL_CONNECTED: {
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    JL_Log.d(TAG, "ACTION_ACL_CONNECTED", "device : " + printDeviceInfo(device));
                    notifyDeviceConnectStatus(device, BluetoothProfile.STATE_CONNECTED);
                }
                break;

                case BluetoothDevice.ACTION_ACL_DISCONNECTED: {
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    JL_Log.d(TAG, "ACTION_ACL_DISCONNECTED", "device : " + printDeviceInfo(device));
                    notifyDeviceConnectStatus(device, BluetoothProfile.STATE_DISCONNECTED);
                }
                break;

                default:
                    break;
            }
        }
    }
}
