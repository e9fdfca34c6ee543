/*
 * Manages Bluetooth Low Energy GATT connections to one or more devices. It takes each device
 * through connecting, service discovery, subscribing to the configured characteristics one at a
 * time, optional bonding and MTU negotiation. The state for each device is a BleDevice kept in
 * bleDeviceMap under its address, and its connection code changes only through
 * notifyBleConnectStatus. In the code's own comments, 3 is connecting, 1 connected, 2 failed and 0
 * disconnected. Timeouts and the delayed reconnect are messages on a main-looper handler that
 * carry the BluetoothDevice. Writes go through a SendBleDataThread, which is started on connection
 * and woken from onCharacteristicWrite.
 */
package com.jieli.bluetooth.impl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.SystemClock;

import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.ble.BleCharacteristic;
import com.jieli.bluetooth.bean.ble.BleConnectParam;
import com.jieli.bluetooth.bean.ble.BleDevice;
import com.jieli.bluetooth.constant.BluetoothConstant;
import com.jieli.bluetooth.impl.callback.OnBtBleListenerHelper;
import com.jieli.bluetooth.interfaces.OnThreadStateListener;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothBle;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothPair;
import com.jieli.bluetooth.interfaces.bluetooth.OnBtBleListener;
import com.jieli.bluetooth.interfaces.bluetooth.OnBtDevicePairListener;
import com.jieli.bluetooth.interfaces.bluetooth.OnWriteDataCallback;
import com.jieli.bluetooth.tool.ble.SendBleDataThread;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.bluetooth.utils.UuidUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

/**
 * 低功耗蓝牙实现类
 */
public class BluetoothBle extends BluetoothBase implements IBluetoothBle {

    /**
     * Bound to the main looper, with handleMessage as its callback. Every timeout and reconnect
     * message carries the target BluetoothDevice as msg.obj. MTU requests and
     * characteristic-enable steps are posted here too, so they run on the main thread.
     */
    public final Handler handler;
    public static final int MSG_CONNECT_TIMEOUT = 0x3001;
    public static final int MSG_DISCOVER_SERVICES_TIMEOUT = 0x3002;
    public static final int MSG_ADJUST_MTU_TIMEOUT = 0x3003;
    public static final int MSG_DISCONNECT_TIMEOUT = 0x3004;
    /**
     * Evaluates to 0x3005, one past the disconnect timeout code, so all five message codes stay
     * distinct.
     */
    public static final int MSG_RECONNECT = MSG_DISCONNECT_TIMEOUT + 1;
    /**
     * Delay between a qualifying disconnect and the next connectBLEDevice attempt made by
     * MSG_RECONNECT.
     */
    public static final int RECONNECT_DELAY_MS = 2000;

    public final IBluetoothPair pairHelper;
    public final OnBtBleListenerHelper listenerHelper;
    /**
     * Both connect and teardown paths call getBleDevice, so a device whose entry is missing is
     * ignored by notifyBleConnectStatus and by the timeout handlers.
     */
    public final Map<String, BleDevice> bleDeviceMap;//已连接或连接中的设备
    /** Reconnect counts of entries dropped for a retry, handed to the entry the retry creates. */
    private final Map<String, Integer> retryReconnectCounts = Collections.synchronizedMap(new HashMap<>());
    /**
     * One queue is shared by every device. Its head is the characteristic whose descriptor write
     * is in flight, and it is removed only when the matching onDescriptorWrite arrives.
     */
    public final Queue<BleCharacteristic> characteristicTaskQueue;//使能特征或订阅特征的任务队列
    /**
     * Null while no sender runs. startSendBleDataThread sets it, and the thread's onEnd callback
     * sets it back to null.
     */
    public SendBleDataThread sendBleDataThread;
    /**
     * When a disconnect callback arrives for this device, it counts as a reason to reconnect
     * regardless of the GATT status code. notifyBleConnectStatus and scheduleReconnect clear it.
     */
    public volatile BluetoothDevice reconnectingDevice;
    /**
     * Only bond events for this device are acted on by pairListener. updateBondStatus clears it on
     * any status other than BOND_BONDING.
     */
    public volatile BluetoothDevice bondingDevice;//正在绑定的设备
    /**
     * Start of the current bond attempt, set by startBleBond. A BOND_NONE within 5000 ms of it
     * triggers a re-bond.
     */
    public long bondStartTime;
    public int bondFailedCount;

    /**
     * Field initializers such as pairListener and gattCallback run before this body, so
     * pairListener is already non-null when it is registered below.
     */
    public BluetoothBle(Context context, IBluetoothPair pairHelper, BluetoothOption bluetoothOption) {
        super(context, bluetoothOption);
        this.bleDeviceMap = Collections.synchronizedMap(new HashMap<>());
        this.characteristicTaskQueue = new LinkedList<>();
        this.handler = new Handler(Looper.getMainLooper(), this::handleMessage);
        // A null pair helper is rejected here, so later calls on pairHelper need no null check.
        this.pairHelper = CommonUtil.checkNotNull(pairHelper);
        this.listenerHelper = new OnBtBleListenerHelper();
        this.pairHelper.addOnBtDevicePairListener(pairListener);
    }

    @Override
    public String getFunctionType() {
        return "ble";
    }

    @Override
    public void addOnBtBleListener(OnBtBleListener listener) {
        listenerHelper.addListener(listener);
    }

    @Override
    public void removeOnBtBleListener(OnBtBleListener listener) {
        listenerHelper.removeListener(listener);
    }

    @Override
    public int connectBLEDevice(BluetoothDevice device) {
        BluetoothOption option = getBluetoothOption();
        return connectBLEDevice(device, new BleConnectParam()
                .setMandatoryUseBLE(option.isMandatoryUseBLE())
                .setMtu(option.getMtu())
                .setReconnect(option.isReconnect())
                .setAutoConnectBle(option.isAutoConnectBle())
                .setMandatoryUseBLE(option.isMandatoryUseBLE())
                .setUseBleBondWay(option.isUseBleBondWay())
                .setReconnectDelay(option.getReconnectDelay())
                .setTransport(BluetoothDevice.TRANSPORT_LE)
                .setPreferredPhy(BluetoothDevice.PHY_LE_1M_MASK)
        );
    }

    @Override
    public int connectBLEDevice(BluetoothDevice device, BleConnectParam bleConnectParam) {
        if (checkBtEnvIsInvalid("connectBLEDevice", device)) {
            return 4113;
        }
        JL_Log.d(TAG, "connectBLEDevice", "device : " + printDeviceInfo(device) + ", " + bleConnectParam);
        // An already connected device gets a fresh status-1 report after 100 ms, and its stored
        // state is left unchanged.
        if (isConnectedBleDevice(device)) {
            JL_Log.i(TAG, "connectBLEDevice", "Device is connected.");
            postConnectionStatus(device, 1);
            return 0;
        }

        // Only one device may be connecting at a time. A second request is refused rather than
        // queued.
        BluetoothDevice connectingDevice = getConnectingBleDevice();
        if (null != connectingDevice) {
            JL_Log.w(TAG, "connectBLEDevice", CommonUtil.formatString("Connecting BLE[%s].", printDeviceInfo(connectingDevice)));
            return 12301;
        }
        // In single-device mode a different connected device is disconnected first. The 300 ms
        // sleep blocks the calling thread.
        if (!mBluetoothOption.isUseMultiDevice()) {
            BluetoothDevice connectedDevice = getConnectedBleDevice();
            if (null != connectedDevice && !BluetoothUtil.deviceEquals(connectedDevice, device)) {//不是同一个设备
                disconnectBLEDevice(connectedDevice);//断开连接
                SystemClock.sleep(300);//断开蓝牙连接后等待一段时间
            }
        }
        // An existing entry is reused as it is, so the new parameters only apply when no entry
        // exists yet.
        BleDevice bleDevice = getOrCreateBleDevice(device, bleConnectParam);

        long startConnectTime = CommonUtil.getCurrentTime();
        // handleBleConnection measures from this start time to decide whether a drop may be
        // retried.
        bleDevice.setConnectTime(startConnectTime);//记录蓝牙连接开始时间，用于计算是否符合回连条件
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        // If no final status arrives within the parameter's timeout, handleMessage runs
        // disconnectOrFail on this device.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_CONNECT_TIMEOUT, device), bleConnectParam.getTimeout());
        // State 3 is set before connectGatt, so getConnectingBleDevice blocks concurrent requests
        // and the entry already exists when GATT callbacks arrive.
        notifyBleConnectStatus(device, 3);//连接中
        BluetoothGatt gatt = connectBluetoothGatt(device, bleConnectParam);
        if (null == gatt) {
            // Status 2 goes through removeDevice, so the just-created entry is dropped again.
            notifyBleConnectStatus(device, 2);//连接失败
            return 8193;
        }
        bleDevice.setBluetoothGatt(gatt);
        JL_Log.d(TAG, "connectBluetoothGatt", "start connect ble. startTime : " + startConnectTime);
        return 0;
    }

    @SuppressLint("MissingPermission")
    public final BluetoothGatt connectBluetoothGatt(BluetoothDevice device, BleConnectParam bleConnectParam) {
        BluetoothGatt gatt;
        int transport = bleConnectParam.getTransport();
        int phy = bleConnectParam.getPreferredPhy();
        boolean autoConnect = bleConnectParam.isAutoConnectBle();
        JL_Log.d(TAG, "connectBluetoothGatt", "device : " + device + ", " + bleConnectParam);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            gatt = device.connectGatt(mContext, autoConnect, gattCallback,
                    transport, phy, handler);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            gatt = device.connectGatt(mContext, autoConnect, gattCallback,
                    transport, phy);
        } else {
            gatt = device.connectGatt(mContext, autoConnect, gattCallback,
                    transport);
        }
        if (null == gatt) {
            JL_Log.i(TAG, "connectBluetoothGatt", "Failed to connect ble.");
            return null;
        }
        //启用自动连接时，主动发起一次连接
        if (mBluetoothOption.isAutoConnectBle() && !gatt.connect()) {
            JL_Log.i(TAG, "connectBluetoothGatt", "Automatic connection failed.");
            closeGatt(gatt);
            return null;
        }
        return gatt;
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean disconnectBLEDevice(BluetoothDevice device) {
        if (checkBtEnvIsInvalid("disconnectBLEDevice", false, device)) {
            return false;
        }
        JL_Log.d(TAG, "disconnectBLEDevice", "device : " + BluetoothUtil.printBtDeviceInfo(device));
        try {
            BluetoothGatt gatt = getDeviceGatt(device);
            if (BluetoothUtil.deviceEquals(getConnectingBleDevice(), device)) {
                JL_Log.i(TAG, "disconnectBLEDevice", "Stop connecting deice. gatt = " + gatt);
                // With Bluetooth off, the GATT is not touched, but status 0 is still reported. Its
                // removeDevice call closes the stored GATT anyway.
                if (null != gatt && BluetoothUtil.isBluetoothEnable()) {
                    gatt.disconnect();
                    closeGatt(gatt);
                }
                notifyBleConnectStatus(device, 0);
                return true;
            }

            if (null == gatt) return false;

            if (BluetoothUtil.isBluetoothEnable()) {//蓝牙是打开的
                JL_Log.d(TAG, "disconnectBLEDevice", "ble disconnect");
                gatt.disconnect();
                // Without a STATE_DISCONNECTED callback within 6 s, MSG_DISCONNECT_TIMEOUT closes
                // the GATT and reports 0 itself.
                handler.removeMessages(MSG_DISCONNECT_TIMEOUT);
                handler.sendMessageDelayed(handler.obtainMessage(MSG_DISCONNECT_TIMEOUT, device), 6000L);
            } else {//蓝牙关闭之后，也要移除
                JL_Log.d(TAG, "disconnectBLEDevice", "bluetooth is off, callback disconnected.");
                notifyBleConnectStatus(device, 0);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean enableBLEDeviceNotification(BluetoothGatt gatt, BleCharacteristic characteristic) {
        if (checkBtEnvIsInvalid("enableBLEDeviceNotification")) {
            return false;
        }
        if (null == characteristic) {
            JL_Log.w(TAG, "enableBLEDeviceNotification", "BleCharacteristic is null.");
            return false;
        }
        if (null == gatt) {
            JL_Log.w(TAG, "enableBLEDeviceNotification", "BluetoothGatt is null.");
            return false;
        }
        BluetoothGattService service = gatt.getService(characteristic.getServiceUUID());
        if (null == service) {
            JL_Log.w(TAG, "enableBLEDeviceNotification", "GattService is null.");
            return false;
        }
        BluetoothGattCharacteristic gattCharacteristic = service.getCharacteristic(characteristic.getCharacteristicUUID());
        if (null == gattCharacteristic) {
            JL_Log.w(TAG, "enableBLEDeviceNotification", "GattCharacteristic is null.");
            return false;
        }
        boolean result = false;
        boolean isSet = gatt.setCharacteristicNotification(gattCharacteristic, true);
        if (isSet) {
            List<BluetoothGattDescriptor> descriptorList = gattCharacteristic.getDescriptors();
            if (null != descriptorList) {
                for (BluetoothGattDescriptor descriptor : descriptorList) {
                    if (null == descriptor) continue;
                    if (BluetoothConstant.UUID_CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
                        // Passes ready=false and retryCount 0, so the descriptor value is set
                        // before the first write attempt.
                        result = tryToWriteDescriptor(gatt, descriptor,
                                characteristic.getRequiredProperty(), 0, false);
                        if (!result) {
                            JL_Log.d(TAG, "enableBLEDeviceNotification", "tryToWriteDescriptor : failed.");
                        }
                    }
                }
            }
        } else {
            JL_Log.d(TAG, "enableBLEDeviceNotification", "setCharacteristicNotification is failed.");
        }
        JL_Log.d(TAG, "enableBLEDeviceNotification", "result : " + result);
        return result;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void destroy() {
        super.destroy();
        listenerHelper.release();
        disconnectAllBleDevices();
        pairHelper.removeOnBtDevicePairListener(pairListener);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void finalize() throws Throwable {
        destroy();
        super.finalize();
    }

    @Override
    public boolean isBleConnecting() {
        return null != getConnectingBleDevice();
    }

    @Override
    public boolean isConnectedBleDevice(BluetoothDevice device) {
        // Needs both a stored GATT and the system reporting an LE connection. A device with an
        // entry but no GATT counts as not connected.
        if (null == device) return false;
        BluetoothGatt gatt = getDeviceGatt(device);
        return null != gatt && BluetoothUtil.isBleConnected(mContext, device);
    }

    @Override
    public boolean isATTDevice(BluetoothDevice device) {
        // requestMtuWithGatt checks this flag and, for such devices, reports the requested MTU
        // without asking the stack.
        BleDevice bleDevice = getBleDevice(device);
        if (null == bleDevice) return false;
        return bleDevice.isConnectATT();
    }

    @Override
    public int getBleMtu(BluetoothDevice device) {
        BleDevice bleDevice = getBleDevice(device);
        // Returns 0 for unknown devices, while known ones fall back to 20 after removeDevice or a
        // disconnect.
        if (null == bleDevice) return 0;
        return bleDevice.getBleMtu();
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean requestBleMtu(BluetoothDevice device, int mtu) {
        if (checkBtEnvIsInvalid("requestBleMtu", device)) {
            return false;
        }
        BluetoothGatt gatt = getDeviceGatt(device);
        if (null == gatt) {
            JL_Log.w(TAG, "requestBleMtu", "BluetoothGatt is null.");
            return false;
        }
        JL_Log.d(TAG, "requestBleMtu", CommonUtil.formatString("Start requesting MTU[%d].", mtu + 3));
        return handler.post(() -> requestMtuWithGatt(device, mtu, gatt));
    }

    @Override
    public BluetoothGatt getDeviceGatt(BluetoothDevice device) {
        BleDevice bleDevice = getBleDevice(device);
        if (null == bleDevice) return null;
        return bleDevice.getBluetoothGatt();
    }

    @Override
    public BluetoothDevice getConnectedBleDevice() {
        // Returns the first entry that is both connected and flagged as in use.
        // setConnectedBleDevice moves that flag from one device to another.
        for (BleDevice bleDevice : bleDeviceMap.values()) {
            if (bleDevice.isConnected() && bleDevice.isUsing()) {
                return bleDevice.getDevice();
            }
        }
        return null;
    }

    @Override
    public List<BluetoothDevice> getConnectedBleDevices() {
        // Only state 1 counts, so devices in any other state, including 4, are excluded.
        List<BluetoothDevice> readyDevices = new ArrayList<>();
        for (BleDevice bleDevice : bleDeviceMap.values()) {
            if (bleDevice.getConnection() == 1) {//已连接
                readyDevices.add(bleDevice.getDevice());
            }
        }
        return readyDevices;
    }

    @Override
    public BluetoothDevice getConnectingBleDevice() {
        // If several entries were in state 3, the map's iteration order decides which one is
        // returned.
        for (BleDevice bleDevice : bleDeviceMap.values()) {
            if (bleDevice.getConnection() == 3) {//连接中
                return bleDevice.getDevice();
            }
        }
        return null;
    }

    @Override
    public void setConnectedBleDevice(BluetoothDevice device) {
        BluetoothDevice preDevice = getConnectedBleDevice();
        if (null != device && !BluetoothUtil.deviceEquals(preDevice, device)) {
            BleDevice preBleDevice = getBleDevice(preDevice);
            if (null != preBleDevice) preBleDevice.setUsing(false);

            BleDevice bleDevice = getBleDevice(device);
            if (null != bleDevice) {
                bleDevice.setUsing(true);
                listenerHelper.onSwitchBleDevice(device);
            }
        }
    }

    @Override
    public void writeDataByBleAsync(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data, OnWriteDataCallback callback) {
        queueWriteData(device, serviceUUID, characteristicUUID, data, callback);
    }

    @SuppressLint("MissingPermission")
    @Override
    public synchronized boolean writeDataByBleSync(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data) {
        if (checkBtEnvIsInvalid("writeDataByBleSync", device)) {
            return false;
        }
        if (null == serviceUUID || null == characteristicUUID || null == data || data.length == 0) {
            JL_Log.i(TAG, "writeDataByBleSync", "Invalid Parameter.");
            return false;
        }
        BluetoothGatt gatt = getDeviceGatt(device);
        if (null == gatt) {//gatt为空
            JL_Log.i(TAG, "writeDataByBleSync", "Bluetooth gatt is close.");
            return false;
        }
        BluetoothGattService mCustomService = gatt.getService(serviceUUID);
        if (null == mCustomService) {
            JL_Log.i(TAG, "writeDataByBleSync", "Unable to find service");
            return false;
        }
        BluetoothGattCharacteristic mWriteCharacteristic = mCustomService.getCharacteristic(characteristicUUID);
        if (null == mWriteCharacteristic) {
            JL_Log.i(TAG, "writeDataByBleSync", "Characteristic value not found.");
            return false;
        }
        // Requires at least one of the two write property bits. The characteristic's existing
        // write type is used unchanged.
        if ((mWriteCharacteristic.getProperties()
                & (BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_WRITE)) == 0) {
            JL_Log.i(TAG, "writeDataByBleSync", "No available feature values.");
            return false;
        }
        try {
            mWriteCharacteristic.setValue(data);
            return gatt.writeCharacteristic(mWriteCharacteristic);
        } catch (Exception e) {
            e.printStackTrace();
            JL_Log.w(TAG, "writeDataByBleSync", "IO Exception : " + e);
            return false;
        }
    }

    /**
     * Each callback returns early if the gatt, device or characteristic it needs is null. Raw
     * events go to listenerHelper before any internal state handling.
     */
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (null == gatt) return;
            BluetoothDevice device = gatt.getDevice();
            if (null == device) return;
            // Listeners see the raw state change before handleBleConnection updates the stored
            // status.
            listenerHelper.onConnectionStateChange(gatt, status, newState);
            JL_Log.i(TAG, "onConnectionStateChange", CommonUtil.formatString("device : %s, status : %d, newState : %d.", printDeviceInfo(device), status, newState));
            handleBleConnection(gatt, device, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (null == gatt) return;
            BluetoothDevice device = gatt.getDevice();
            if (null == device) return;
            // Cancels the discovery timeout first, so the timeout path cannot run
            // notifyServicesDiscovered a second time.
            handler.removeMessages(MSG_DISCOVER_SERVICES_TIMEOUT);
            BluetoothUtil.printBleGattServices(device, gatt, status);
            notifyServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if (null == gatt || null == descriptor) return;
            BluetoothDevice device = gatt.getDevice();
            BluetoothGattCharacteristic gattCharacteristic = descriptor.getCharacteristic();
            if (null == device || null == gattCharacteristic) return;
            listenerHelper.onDescriptorWrite(gatt, descriptor, status);
            UUID characteristicUUID = gattCharacteristic.getUuid();
            BluetoothGattService gattService = gattCharacteristic.getService();
            UUID serviceUUID = null;
            if (null != gattService) {
                serviceUUID = gattService.getUuid();
            }
            JL_Log.d(TAG, "onDescriptorWrite", CommonUtil.formatString("device : %s, serviceUUID : %s, characteristicUuid : %s, status : %d.", device, UuidUtil.read16BitUUID(serviceUUID), UuidUtil.read16BitUUID(characteristicUUID), status));
            // The service UUID is null when the characteristic has no service. In that case the
            // equals check in onNotificationStatusChanged fails and the queue does not advance.
            onNotificationStatusChanged(device, serviceUUID, characteristicUUID, status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            if (null == gatt || null == characteristic) return;
            BluetoothDevice device = gatt.getDevice();
            BluetoothGattService gattService = characteristic.getService();
            if (null == device || null == gattService) return;

            UUID serviceUUID = gattService.getUuid();
            UUID characteristicUUID = characteristic.getUuid();
            byte[] data = characteristic.getValue();
            JL_Log.i(TAG, "onCharacteristicChanged", CommonUtil.formatString("<<< device = %s, service = %s, characteristic = %s,\n data = [%s].",
                    device, UuidUtil.read16BitUUID(serviceUUID), UuidUtil.read16BitUUID(characteristicUUID), CHexConver.byte2HexStr(data)));
            listenerHelper.onCharacteristicChanged(gatt, characteristic);

            // Incoming notification data is only forwarded to listeners here and is not routed to
            // the send thread.
            listenerHelper.onBleDataNotify(device, serviceUUID, characteristicUUID, data);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (null == gatt || null == characteristic) return;
            BluetoothDevice device = gatt.getDevice();
            BluetoothGattService gattService = characteristic.getService();
            if (null == device || null == gattService) return;
            listenerHelper.onCharacteristicWrite(gatt, characteristic, status);

            UUID serviceUUID = gattService.getUuid();
            UUID characteristicUUID = characteristic.getUuid();
            byte[] data = characteristic.getValue();
            JL_Log.i(TAG, "onCharacteristicWrite", CommonUtil.formatString(">>> device = %s, service = %s, characteristic = %s, status = %d,\n data : [%s].",
                    device, UuidUtil.read16BitUUID(serviceUUID), UuidUtil.read16BitUUID(characteristicUUID), status, CHexConver.byte2HexStr(data)));
            // The send thread is woken with the write result before listeners receive
            // onBleWriteStatus.
            updateWriteStatus(device, serviceUUID, characteristicUUID, status, data);
            listenerHelper.onBleWriteStatus(device, serviceUUID, characteristicUUID, data, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            if (null == gatt) return;
            BluetoothDevice device = gatt.getDevice();
            if (null == device) return;
            listenerHelper.onMtuChanged(gatt, mtu, status);
            // For example, a negotiated ATT MTU of 247 is stored and reported as 244 bytes of
            // payload.
            mtu -= 3;//一个ATT操作码占用一个字节，一个ATT属性句柄占用两个字节。
            JL_Log.i(TAG, "onMtuChanged", "device : " + printDeviceInfo(device) + ", real mtu = " + mtu + ", status = " + status);
            handleMtuChanged(device, mtu, status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            // PHY updates are only logged and change no state.
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
            JL_Log.d(TAG, "onPhyUpdate", CommonUtil.formatString("device =%s, txPhy = %d, rxPhy = %d, status = %d",
                    gatt.getDevice(), txPhy, rxPhy, status));
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyRead(gatt, txPhy, rxPhy, status);
            if (null == gatt) return;
            BluetoothDevice device = gatt.getDevice();
            if (null == device) return;
            // Only logged and forwarded nowhere.
            JL_Log.d(TAG, "onPhyRead", CommonUtil.formatString("device = %s, txPhy = %d, rxPhy = %d, status = %d", device, txPhy, rxPhy, status));
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            if (null == gatt) return;
            BluetoothDevice device = gatt.getDevice();
            if (null == device) return;
            JL_Log.v(TAG, "onReliableWriteCompleted", "device : " + device);
            // Completion of a reliable write is passed to listeners without changing any local
            // state.
            listenerHelper.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (null == gatt || null == characteristic) return;
            BluetoothDevice device = gatt.getDevice();
            BluetoothGattService gattService = characteristic.getService();
            if (null == device || null == gattService) return;
            UUID serviceUUID = gattService.getUuid();
            UUID characteristicUUID = characteristic.getUuid();
            byte[] data = characteristic.getValue();
            JL_Log.i(TAG, "onCharacteristicRead", CommonUtil.formatString("<<< device = %s, service = %s, characteristic = %s,\n data = [%s].",
                    device, UuidUtil.read16BitUUID(serviceUUID), UuidUtil.read16BitUUID(characteristicUUID), CHexConver.byte2HexStr(data)));
            // Read results are only logged and forwarded. No pending request is tracked here.
            listenerHelper.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
            // Connection parameter updates are logged at warning level and forwarded to listeners
            // without changing any state.
            if (null == gatt) return;
            BluetoothDevice device = gatt.getDevice();
            if (null == device) return;
            JL_Log.w(TAG, "onConnectionUpdated", CommonUtil.formatString("device : %s, interval : %d, latency : %d, timeout : %d, status : %d.",
                    printDeviceInfo(device), interval, latency, timeout, status));
            listenerHelper.onConnectionUpdatedCallback(gatt, interval, latency, timeout, status);
        }
    };

    /**
     * Fails at once, through the callback with false, when no send thread is running or the thread
     * rejects the task. The callback must therefore be non-null.
     */
    public final void queueWriteData(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data, OnWriteDataCallback callback) {
        boolean ret = null == sendBleDataThread || !sendBleDataThread.addSendTask(device, serviceUUID, characteristicUUID, data, callback);
        if (ret) {
            callback.onBleResult(device, serviceUUID, characteristicUUID, false, data);
        }
    }

    /**
     * An empty queue means every subscription is done, or none was needed, so the connection is
     * completed. The head is only peeked, because onNotificationStatusChanged must match it
     * against the descriptor write callback before removing it.
     */
    public final void tryToEnableNextCharacteristic(BluetoothDevice device) {
        if (characteristicTaskQueue.isEmpty()) {
            JL_Log.d(TAG, "enableBleCharacteristic", "characteristicsTaskQueue is empty.");
            dealWithBleConnected(device);
            return;
        }
        BleCharacteristic bleCharacteristic = characteristicTaskQueue.peek();
        JL_Log.d(TAG, "onBleNotificationStatus", "enable next task. " + bleCharacteristic);
        handler.post(() -> enableBleCharacteristic(device, bleCharacteristic));
    }

    /**
     * A subscription that cannot even be started tears down the connection, or reports failure
     * when no disconnect is possible.
     */
    public final void enableBleCharacteristic(BluetoothDevice device, BleCharacteristic bleCharacteristic) {
        if (!enableBLEDeviceNotification(getDeviceGatt(device), bleCharacteristic)) {
            JL_Log.d(TAG, "enableBleCharacteristic", "Failed to enable characteristic.");
            disconnectOrFail(device);
        }
    }

    /**
     * Called from onServicesDiscovered and from the discovery timeout when services are already
     * present. The status is passed to listeners but is not checked before matching.
     */
    public final void notifyServicesDiscovered(BluetoothGatt gatt, int status) {
        if (null == gatt || null == gatt.getServices() || null == gatt.getDevice()) return;
        listenerHelper.onServicesDiscovered(gatt, status);
        BluetoothDevice device = gatt.getDevice();
        BleDevice bleDevice = getBleDevice(device);
        if (null == bleDevice) return;
        bleDevice.setBluetoothGatt(gatt);
        // Drops tasks left over from any earlier discovery, because the queue is shared.
        characteristicTaskQueue.clear();
        List<BleCharacteristic> list = mBluetoothOption.getBleCharacteristics();
        // With no configured characteristics the link counts as ready at once, without any
        // subscription.
        if (list.isEmpty()) {
            JL_Log.d(TAG, "onBleServiceDiscovery", "none character list. notify ble connected ok.");
            dealWithBleConnected(device);
            return;
        }
        boolean bServiceFound = false;
        for (BluetoothGattService gattService : gatt.getServices()) {
            for (BleCharacteristic bleCharacteristic : list) {
                if (!gattService.getUuid().equals(bleCharacteristic.getServiceUUID())) continue;//忽略不匹配的服务
                BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(bleCharacteristic.getCharacteristicUUID());
                // A match needs the service UUID to be equal and the device characteristic to
                // share at least one property bit with the configured required property.
                if (null != gattCharacteristic &&
                        (gattCharacteristic.getProperties() & bleCharacteristic.getRequiredProperty()) != 0) {//特征具备所需属性
                    //满足订阅特征条件才加入任务队列中
                    if (bleCharacteristic.hasProperty(BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                            || bleCharacteristic.hasProperty(BluetoothGattCharacteristic.PROPERTY_INDICATE)) {
                        characteristicTaskQueue.add(bleCharacteristic);
                    }
                    bServiceFound = true;
                }

            }
        }
        JL_Log.d(TAG, "onBleServiceDiscovery", "bServiceFound : " + bServiceFound);
        // A non-empty service list with no match is treated as a failed connection. An empty list
        // is handled as an incomplete discovery and retried.
        if (!bServiceFound) {
            if (!gatt.getServices().isEmpty()) {//服务存在
                disconnectOrFail(device);
            } else {
                tryToReconnectBleDevice(device);
            }
            return;
        }
        tryToEnableNextCharacteristic(device);
    }

    /**
     * Bonding only starts here, and status 1 is reported without waiting for the bond result.
     */
    public final void dealWithBleConnected(BluetoothDevice device) {
        JL_Log.d(TAG, "dealWithBleConnected", "device = " + device);
        if (null == getBleDevice(device)) return;
        if (getBluetoothOption().isUseBleBondWay()) {
            startBleBond(device);
        }
        notifyBleConnectStatus(device, 1);//更新状态
    }

    public final void onNotificationStatusChanged(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, boolean isEnable) {
        // Listeners are told about every descriptor write, including ones that do not belong to
        // the subscription queue.
        listenerHelper.onBleNotificationStatus(device, serviceUUID, characteristicUUID, isEnable);
        if (characteristicTaskQueue.isEmpty()) return;
        BleCharacteristic bleCharacteristic = characteristicTaskQueue.peek();
        if (null == bleCharacteristic) return;
        // Only the callback for the queue head advances the sequence, and any other descriptor
        // write is ignored.
        if (!bleCharacteristic.getServiceUUID().equals(serviceUUID)
                || !bleCharacteristic.getCharacteristicUUID().equals(characteristicUUID)) {
            return;
        }
        // The head is removed before the result is checked, so a failed characteristic is not
        // retried on a later pass.
        characteristicTaskQueue.poll();
        if (!isEnable) {
            JL_Log.i(TAG, "onBleNotificationStatus", "Failed to enable characteristic.");
            disconnectOrFail(device);
            return;
        }
        tryToEnableNextCharacteristic(device);
    }

    /**
     * Passes the completed write's status and data to the send thread as a task with a null
     * callback. When no thread runs, the result is dropped.
     */
    public final void updateWriteStatus(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, int status, byte[] data) {
        if (null != sendBleDataThread) {
            SendBleDataThread.BleSendTask bleSendTask = new SendBleDataThread.BleSendTask(device, serviceUUID, characteristicUUID, data, null);
            bleSendTask.setStatus(status);
            sendBleDataThread.wakeupSendThread(bleSendTask);
        }
    }

    /**
     * Marks the device first, so the disconnect callback that follows takes the reconnect branch
     * in handleBleConnection. If disconnecting fails, status 2 is reported and the mark is
     * cleared.
     */
    public final void tryToReconnectBleDevice(BluetoothDevice device) {
        JL_Log.d(TAG, "tryToReconnectBleDevice", CommonUtil.formatString("Prepare to reconnect the device[%s].", printDeviceInfo(device)));
        setReconnectingDevice(device);//该设备是正在重连的设备
        disconnectOrFail(device);
    }

    public final void postConnectionStatus(BluetoothDevice device, int status) {
        // Listeners get the status 100 ms after the stored state has already changed, and on the
        // main looper.
        handler.postDelayed(() -> notifyBleConnection(device, status), 100);
    }

    /**
     * Returns null if either argument is null. Entries are keyed by address, so separate
     * BluetoothDevice objects for the same address share one entry.
     */
    public final BleDevice getOrCreateBleDevice(BluetoothDevice device, BleConnectParam bleConnectParam) {
        if (null == device || null == bleConnectParam) return null;
        BleDevice bleDevice = getBleDevice(device);
        if (null == bleDevice) {
            bleDevice = new BleDevice(device, bleConnectParam);
            Integer reconnectCount = retryReconnectCounts.remove(device.getAddress());
            if (null != reconnectCount) bleDevice.setReconnectCount(reconnectCount);
            bleDeviceMap.put(device.getAddress(), bleDevice);
        }
        return bleDevice;
    }

    @SuppressLint("MissingPermission")
    public final void closeGatt(BluetoothGatt gatt) {
        if (null != gatt) {//关闭连接
            if (isBtConnectPermissionDenied()) return;
            BluetoothUtil.refreshBleDeviceCache(mContext, gatt);
            gatt.close();
        }
    }

    @SuppressLint("MissingPermission")
    public final void removeDevice(BluetoothDevice device) {
        if (null == device) return;
        BleDevice bleDevice = bleDeviceMap.remove(device.getAddress());
        if (null != bleDevice) {//清理蓝牙连接
            BluetoothGatt gatt = bleDevice.getBluetoothGatt();
            if (null != gatt) closeGatt(gatt);
            bleDevice.setBluetoothGatt(null)
                    .setBleMtu(20)
                    .setConnection(0)
                    .setReconnectCount(0);
        }
        characteristicTaskQueue.clear();
    }

    /**
     * Only devices in state 1 get their GATT closed, and only while Bluetooth is on. They get a
     * direct onBleConnection(0) with no delay. Entries in other states are dropped by the map
     * clear without a callback, and the send thread is stopped.
     */
    public final void disconnectAllBleDevices() {
        List<BluetoothDevice> readyDevices = getConnectedBleDevices();
        for (BluetoothDevice device : readyDevices) {
            BluetoothGatt gatt = getDeviceGatt(device);
            if (null == gatt) continue;
            if (BluetoothUtil.isBluetoothEnable()) {//true表示打开了
                closeGatt(gatt);
            }
            listenerHelper.onBleConnection(device, 0);
        }
        bleDeviceMap.clear();
        stopSendBleDataThread();
    }

    /**
     * Adapter and bond events from the pair helper. Bond events for any device other than
     * bondingDevice are ignored.
     */
    public final OnBtDevicePairListener pairListener = new OnBtDevicePairListener() {
        @Override
        public void onAdapterStatus(boolean bEnabled, boolean isBack) {
            if (!bEnabled) {
                //清除所有连接
                disconnectAllBleDevices();
            }
        }

        @Override
        public void onBtDeviceBond(BluetoothDevice device, int status) {
            if (!BluetoothUtil.deviceEquals(getBondingDevice(), device)) return;
            JL_Log.d(TAG, "onBondStatus", "status : " + status + ", device : " + printDeviceInfo(device));
            if (status == BluetoothDevice.BOND_BONDED) {
                updateBondStatus(device, BluetoothDevice.BOND_BONDED);
                return;
            }
            if (status == BluetoothDevice.BOND_NONE) {
                // The absolute difference keeps the span non-negative even if the clock steps
                // back. For example, a BOND_NONE 6000 ms after the start skips the retry, reports
                // BOND_NONE and tears down the link.
                long offsetTime = Math.abs(CommonUtil.getCurrentTime() - getBondStartTime());
                bondFailedCount++;
                if (offsetTime < 5000 && bondFailedCount <= 3) {//回调太快，重新绑定
                    // The 500 ms pause blocks whichever thread delivers the pair callback before
                    // the re-bond is attempted.
                    SystemClock.sleep(500);
                    if (startBleBond(device)) {
                        JL_Log.d(TAG, "onBondStatus", "restart bond device. failedCount : " + bondFailedCount);
                        return;
                    }
                }
                updateBondStatus(device, BluetoothDevice.BOND_NONE);
                disconnectOrFail(device);
                return;
            }
            // Intermediate statuses such as BOND_BONDING are forwarded, and the bond tracking
            // fields are kept.
            updateBondStatus(device, status);
        }

        @Override
        public void onDeviceUuids(BluetoothDevice device, ParcelUuid[] uuids) {
        }

        @Override
        public void onPairError(BluetoothDevice device, BaseError error) {
            if (!BluetoothUtil.deviceEquals(getBondingDevice(), device)) return;
            // A pair error reports BOND_NONE and clears bond tracking, but unlike a BOND_NONE
            // event it leaves the connection up.
            updateBondStatus(device, BluetoothDevice.BOND_NONE);
        }
    };

    /**
     * An already paired device is reported as BOND_BONDED at once and returns true. Otherwise
     * pairing is started. On success the start time and bonding device are recorded so
     * pairListener accepts its events. On failure BOND_NONE is reported and false is returned.
     */
    public final boolean startBleBond(BluetoothDevice device) {
        if (null == device) return false;
        boolean isPaired = pairHelper.isPaired(device);
        JL_Log.d(TAG, "startBleBond", "isPaired : " + isPaired);
        if (!isPaired) {
            boolean isStartBond = pairHelper.tryToPair(device);
            JL_Log.d(TAG, "startBleBond", "isStartBond : " + isStartBond);
            if (isStartBond) {
                // A re-bond of the same device keeps its failure count, so the retry limit holds.
                if (!BluetoothUtil.deviceEquals(device, getBondingDevice())) bondFailedCount = 0;
                bondStartTime = CommonUtil.getCurrentTime();
                bondingDevice = device;
            } else {
                updateBondStatus(device, BluetoothDevice.BOND_NONE);
            }
            return isStartBond;
        }
        updateBondStatus(device, BluetoothDevice.BOND_BONDED);//回调已配对成功
        return true;
    }

    public final void setReconnectingDevice(BluetoothDevice device) {
        reconnectingDevice = device;
    }

    /**
     * Bond tracking is reset only when the status is final and belongs to the device being bonded.
     * Listeners receive every status either way.
     */
    public final void updateBondStatus(BluetoothDevice device, int status) {
        if (status != BluetoothDevice.BOND_BONDING) {
            if (BluetoothUtil.deviceEquals(device, getBondingDevice())) {
                bondFailedCount = 0;
                bondStartTime = 0;
                bondingDevice = null;
            }
        }
        listenerHelper.onBleBond(device, status);
    }

    private BluetoothDevice getBondingDevice() {
        return bondingDevice;
    }

    private long getBondStartTime() {
        return bondStartTime;
    }

    /**
     * A null device gives null instead of a map lookup with a null key.
     */
    public final BleDevice getBleDevice(BluetoothDevice device) {
        if (null == device) return null;
        return bleDeviceMap.get(device.getAddress());
    }

    /**
     * Starts only when no sender exists. onEnd clears the field, so a later connection can start a
     * fresh thread.
     */
    public final void startSendBleDataThread() {
        if (null == sendBleDataThread) {
            sendBleDataThread = new SendBleDataThread(this, new OnThreadStateListener() {
                @Override
                public void onStart(long id, String name) {
                }

                @Override
                public void onEnd(long id, String name) {
                    sendBleDataThread = null;
                }
            });
            sendBleDataThread.start();
        }
    }

    public final void stopSendBleDataThread() {
        // Copied to a local first, because onEnd may set the field to null between the check and
        // the stopThread call.
        SendBleDataThread thread = sendBleDataThread;
        if (null != thread) {
            thread.stopThread();
        }
    }

    /**
     * Only one reconnect can be pending, since earlier MSG_RECONNECT messages for any device are
     * removed. The reconnect mark is cleared because this scheduled attempt consumes it.
     */
    public final void scheduleReconnect(BluetoothDevice device) {
        handler.removeMessages(MSG_RECONNECT);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_RECONNECT, device), RECONNECT_DELAY_MS);
        if (BluetoothUtil.deviceEquals(device, reconnectingDevice)) {
            setReconnectingDevice(null);
        }
    }

    /**
     * Falls back to reporting status 2 whenever disconnectBLEDevice returns false, so the device's
     * state is never left as it was.
     */
    public final void disconnectOrFail(BluetoothDevice device) {
        if (!disconnectBLEDevice(device)) {
            notifyBleConnectStatus(device, 2);//连接失败
        }
    }

    @SuppressLint("MissingPermission")
    public final boolean writeDescriptorWorkaround(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
        if (null == gatt || null == descriptor ||
                checkBtEnvIsInvalid("writeDescriptorWorkaround")) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        int writeType = characteristic.getWriteType();
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);//写描述符时使用默认写入类型
        boolean ret = gatt.writeDescriptor(descriptor);
        characteristic.setWriteType(writeType);//恢复原先的写入类型
        return ret;
    }

    @SuppressLint("MissingPermission")
    public final boolean tryToWriteDescriptor(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int requiredProperty, int retryCount, boolean ready) {
        if (checkBtEnvIsInvalid("tryToWriteDescriptor")) {
            return false;
        }
        boolean result = ready;
        if (!result) {
            result = descriptor.setValue(
                    requiredProperty == BluetoothGattCharacteristic.PROPERTY_INDICATE ?
                            BluetoothGattDescriptor.ENABLE_INDICATION_VALUE :
                            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
        if (result) {
            result = writeDescriptorWorkaround(gatt, descriptor);
            JL_Log.d(TAG, "tryToWriteDescriptor", "writeDescriptorWorkaround : " + result);
            if (!result) {
                int currentRetry = retryCount + 1;
                if (currentRetry >= 3) {
                    JL_Log.d(TAG, "tryToWriteDescriptor", "Exceeded the number of failed retries.");
                    return false;
                }
                JL_Log.d(TAG, "tryToWriteDescriptor", "retryCount : " + currentRetry);
                SystemClock.sleep(100);//等待一会继续
                result = tryToWriteDescriptor(gatt, descriptor, requiredProperty, currentRetry, true);
            }
        }
        return result;
    }

    /**
     * Calls listeners directly, with no delay, on the caller's thread.
     */
    public final void notifyBleConnection(BluetoothDevice device, int status) {
        listenerHelper.onBleConnection(device, status);
    }

    /**
     * The single place where a device's connection state changes. Unknown devices and repeats of
     * the current status are ignored, so each transition is reported once.
     */
    public final void notifyBleConnectStatus(BluetoothDevice device, int status) {
        BleDevice bleDevice = getBleDevice(device);
        if (null == bleDevice) return;
        int preStatus = bleDevice.getConnection();
        JL_Log.d(TAG, "notifyBleConnectStatus", CommonUtil.formatString("previousState : %s, status : %s,\n%s",
                BluetoothUtil.printConnectionState(preStatus), BluetoothUtil.printConnectionState(status), bleDevice));
        if (preStatus == status) return;
        if (3 != status) {//不是连接中
            // Checked before setConnection below, while this device still holds state 3. Once the
            // new status is stored it would no longer match.
            if (BluetoothUtil.deviceEquals(device, getConnectingBleDevice())) {
                handler.removeMessages(MSG_CONNECT_TIMEOUT);
            }
            // Clearing the start time means that in handleBleConnection usedTime becomes the raw
            // clock reading for any later drop.
            bleDevice.setConnectTime(0);//清除连接开始时间
            if (BluetoothUtil.deviceEquals(device, reconnectingDevice)) {
                handler.removeMessages(MSG_RECONNECT);
                setReconnectingDevice(null);
            }
        }
        // Read before the new status is stored, while a dropping device still counts as the one in
        // use. When no other device is in use, the newly connected device takes the role.
        BluetoothDevice preConnectedDevice = getConnectedBleDevice();
        bleDevice.setConnection(status);
        switch (status) {
            case 1://已连接
            case 4:
                if (preConnectedDevice == null) {
                    setConnectedBleDevice(device);
                }
                // The first connected device starts the sender. Later ones reuse the running
                // thread.
                startSendBleDataThread();
                postConnectionStatus(device, status);
                break;
            case 2://连接失败
            case 0://已断开
                // The entry is removed before the delayed report, so listeners that query this
                // device get no MTU or GATT for it.
                removeDevice(device);
                List<BluetoothDevice> deviceList = getConnectedBleDevices();
                if (deviceList.isEmpty()) {
                    stopSendBleDataThread();
                } else {
                    // If the removed device was the one in use, the role passes to the last device
                    // in the list. The list order follows HashMap iteration, not connection order.
                    if (BluetoothUtil.deviceEquals(preConnectedDevice, device)) {
                        setConnectedBleDevice(deviceList.get(deviceList.size() - 1));
                    }
                }
                postConnectionStatus(device, status);
                break;
            default:
                postConnectionStatus(device, status);
                break;
        }
    }

    @SuppressLint("MissingPermission")
    public final void handleBleConnection(BluetoothGatt gatt, BluetoothDevice device, int status, int newState) {
        if (checkBtEnvIsInvalid("handleBleConnection", device)) return;
        BleDevice bleDevice = getBleDevice(device);
        JL_Log.d(TAG, "handleBleConnection", "" + bleDevice);
        if (null == bleDevice || null == gatt) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {//连接成功，开始发现服务
            boolean discoverServices = gatt.discoverServices();
            JL_Log.d(TAG, "handleBleConnection", "discoverServices : " + discoverServices);
            // If discovery cannot even start, the attempt fails at once instead of waiting for the
            // timeout.
            if (!discoverServices) {
                notifyBleConnectStatus(device, 2);//发送连接失败消息
                return;
            }
            handler.removeMessages(MSG_DISCOVER_SERVICES_TIMEOUT);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_DISCOVER_SERVICES_TIMEOUT, device), 6000L);
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTING) {
            notifyBleConnectStatus(device, 3);
            return;
        }
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {//断开的时候需要回调
            handler.removeMessages(MSG_DISCONNECT_TIMEOUT);//移除断开连接超时的消息
            closeGatt(gatt);//清理蓝牙连接
            // The GATT is closed and forgotten before the reconnect decision, so each retry opens
            // a new GATT.
            bleDevice.setBluetoothGatt(null).setBleMtu(20);
            long currentTime = CommonUtil.getCurrentTime();
            long usedTime = currentTime - bleDevice.getConnectTime();
            // A retry needs usedTime <= 30000 - usedTime, which means at most 15 s since the
            // connect started. For example, a drop at 8000 ms leaves 22000 ms and may retry, while
            // one at 16000 ms leaves 14000 ms and may not.
            long leftConnectTime = 30000L - usedTime;
            boolean isOverReconnectLimit = bleDevice.isOverReconnectLimit();
            boolean isAllowReconnect = getBluetoothOption().isReconnect() && !isOverReconnectLimit
                    && usedTime < 30000L && usedTime <= leftConnectTime;
            JL_Log.d(TAG, "handleBleConnection", "isReconnect : " + getBluetoothOption().isReconnect()
                    + ", isOverReconnectLimit : " + isOverReconnectLimit + ", usedTime : " + usedTime
                    + ", leftConnectTime : " + leftConnectTime + ", isAllowReconnect : " + isAllowReconnect);
            //8：连接超时，22：本地主机断开，133：GATT错误
            if (isAllowReconnect && (status == 8
                    || status == 22
                    || status == 133
                    || BluetoothUtil.deviceEquals(device, reconnectingDevice)
            )) {
                JL_Log.d(TAG, "handleBleConnection", "retry connect ble.");
                // The entry is removed silently, with no status report, so listeners see no
                // disconnect before the reconnect attempt creates a new entry, which takes over
                // its reconnect count.
                retryReconnectCounts.put(device.getAddress(), bleDevice.getReconnectCount());
                removeDevice(device);
                scheduleReconnect(device);
            } else {//其他情况要回调蓝牙已断开
                JL_Log.d(TAG, "handleBleConnection", "callback device is disconnected.");
                // Any other disconnect, including one after a completed connection, ends as status
                // 0 and removes the entry.
                notifyBleConnectStatus(device, 0);
            }
        }
    }

    /**
     * Cancels the MTU timeout. The value is stored only on success, but listeners always receive
     * the mtu and status they were given.
     */
    public final void handleMtuChanged(BluetoothDevice device, int mtu, int status) {
        handler.removeMessages(MSG_ADJUST_MTU_TIMEOUT);
        BleDevice bleDevice = getBleDevice(device);
        if (null != bleDevice && status == BluetoothGatt.GATT_SUCCESS) {
            bleDevice.setBleMtu(mtu);
        }
        listenerHelper.onBleMtuChanged(device, mtu, status);
    }

    @SuppressLint("MissingPermission")
    public final void requestMtuWithGatt(BluetoothDevice device, int mtu, BluetoothGatt gatt) {
        if (isATTDevice(device)) {
            handleMtuChanged(device, mtu, BluetoothGatt.GATT_SUCCESS);
            return;
        }
        boolean result = gatt.requestMtu(mtu + 3);
        JL_Log.d(TAG, "requestBleMtu", CommonUtil.formatString("Request MTU operation result: %s", result));
        if (!result) {
            handleMtuChanged(device, 20, BluetoothGatt.GATT_SUCCESS);
            return;
        }
        handler.removeMessages(MSG_ADJUST_MTU_TIMEOUT);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_ADJUST_MTU_TIMEOUT, device), 6000L);
    }

    /**
     * Each case first checks that msg.obj is a BluetoothDevice and returns early if not.
     */
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CONNECT_TIMEOUT: {
                if (!(msg.obj instanceof BluetoothDevice)) return false;
                BluetoothDevice device = (BluetoothDevice) msg.obj;
                JL_Log.d(TAG, "MSG_CONNECT_BLE_TIMEOUT", "device : " + printDeviceInfo(device));
                // The connection did not complete within its timeout, so it is torn down or
                // reported as failed.
                disconnectOrFail(device);
            }
            break;
            case MSG_DISCOVER_SERVICES_TIMEOUT: {
                if (!(msg.obj instanceof BluetoothDevice)) return false;
                BluetoothDevice device = (BluetoothDevice) msg.obj;
                BleDevice bleDevice = getBleDevice(device);
                if (null == bleDevice) return false;
                BluetoothGatt gatt = bleDevice.getBluetoothGatt();
                if (null == gatt) return false;
                JL_Log.d(TAG, "MSG_DISCOVERY_SERVICE_TIMEOUT", "device : " + printDeviceInfo(device));
                List<BluetoothGattService> gattServices = gatt.getServices();
                // Services can be present even though the discovery callback never came. In that
                // case setup continues as if discovery succeeded.
                if (null != gattServices && !gattServices.isEmpty()) {//已经返回了GATT服务
                    notifyServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
                    break;
                }
                JL_Log.d(TAG, "DISCOVER_SERVICES_TIMEOUT", "Ready to disconnect device.");
                // Once the reconnect limit is reached, the attempt ends. Otherwise it goes through
                // the marked-disconnect path, which reconnects.
                if (bleDevice.isOverReconnectLimit()) {
                    disconnectOrFail(device);
                } else {
                    tryToReconnectBleDevice(device);
                }
            }
            break;
            case MSG_ADJUST_MTU_TIMEOUT: {
                if (!(msg.obj instanceof BluetoothDevice)) return false;
                BluetoothDevice device = (BluetoothDevice) msg.obj;
                JL_Log.d(TAG, "MSG_ADJUST_BLE_MTU_TIMEOUT", "device: " + printDeviceInfo(device));
                // With no MTU callback within 6 s, the default 20-byte payload is reported as a
                // success.
                handleMtuChanged(device, 20, BluetoothGatt.GATT_SUCCESS);
            }
            break;
            case MSG_DISCONNECT_TIMEOUT: {
                if (!(msg.obj instanceof BluetoothDevice)) return false;
                BluetoothDevice device = (BluetoothDevice) msg.obj;
                BluetoothGatt gatt = getDeviceGatt(device);
                if (null == gatt) return false;
                JL_Log.d(TAG, "MSG_DISCONNECT_BLE_TIMEOUT", "device: " + printDeviceInfo(device));
                // Forces cleanup when disconnect() produced no state callback. Status 0 then
                // removes the entry.
                closeGatt(gatt);
                notifyBleConnectStatus(device, 0);
            }
            break;
            case MSG_RECONNECT: {
                if (!(msg.obj instanceof BluetoothDevice)) return false;
                BluetoothDevice device = (BluetoothDevice) msg.obj;
                JL_Log.d(TAG, "MSG_RECONNECT_BLE", "device: " + printDeviceInfo(device));
                // The reconnect uses the option-derived parameters, not the ones from the original
                // attempt. Any nonzero result is reported as disconnected.
                if (connectBLEDevice(device) != 0) {
                    notifyBleConnectStatus(device, 0);
                }
            }
            break;
            default:
                break;
        }
        return false;
    }
}
