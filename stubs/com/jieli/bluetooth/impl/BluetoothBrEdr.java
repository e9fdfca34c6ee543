/*
 * Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the classic audio
 * profiles (A2DP and HFP) over Android's profile proxies. Connecting and disconnecting a profile
 * use the proxies' hidden connect and disconnect methods; the profiles' connection-state
 * broadcasts are handed to the listeners. An unpaired device is paired first.
 */
package com.jieli.bluetooth.impl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothBrEdr;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothPair;
import com.jieli.bluetooth.interfaces.bluetooth.OnBrEdrListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("MissingPermission")
public class BluetoothBrEdr extends BluetoothBase implements IBluetoothBrEdr {
    public static final int ERR_CONNECT_FAILED = 4114;

    private final IBluetoothPair pairManager;
    private final List<OnBrEdrListener> listeners = new CopyOnWriteArrayList<>();
    private volatile BluetoothA2dp a2dp;
    private volatile BluetoothHeadset headset;
    private volatile BluetoothDevice connecting;
    private volatile BluetoothDevice activity;
    private final BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.A2DP) a2dp = (BluetoothA2dp) proxy;
            else if (profile == BluetoothProfile.HEADSET) headset = (BluetoothHeadset) proxy;
            for (OnBrEdrListener l : listeners) l.onEdrService(true, profile, proxy);
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.A2DP) a2dp = null;
            else if (profile == BluetoothProfile.HEADSET) headset = null;
            for (OnBrEdrListener l : listeners) l.onEdrService(false, profile, null);
        }
    };
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            boolean isA2dp = BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction());
            for (OnBrEdrListener l : listeners) {
                if (isA2dp) l.onA2dpStatus(device, state);
                else l.onHfpStatus(device, state);
            }
            if (state == BluetoothProfile.STATE_CONNECTING) return;
            if (device != null && device.equals(connecting)) connecting = null;
            for (OnBrEdrListener l : listeners) l.onBrEdrConnection(device, isConnectedByProfile(device));
        }
    };

    public BluetoothBrEdr(Context context, IBluetoothPair pairManager, BluetoothOption option) {
        super(context, option);
        this.pairManager = pairManager;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.getProfileProxy(context, serviceListener, BluetoothProfile.A2DP);
            adapter.getProfileProxy(context, serviceListener, BluetoothProfile.HEADSET);
        }
        IntentFilter filter = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
    }

    @Override
    public String getFunctionType() { return "br_edr"; }

    @Override
    public void addOnBrEdrListener(OnBrEdrListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    @Override
    public void removeOnBrEdrListener(OnBrEdrListener listener) { listeners.remove(listener); }

    /** Returns 0 when pairing or a profile connection started. */
    @Override
    public int connectBrEdrDevice(BluetoothDevice device) {
        if (checkBtEnvIsInvalid("connectBrEdrDevice", device)) return ERR_CONNECT_FAILED;
        connecting = device;
        if (!pairManager.isPaired(device)) {
            if (pairManager.tryToPair(device)) return 0;
        } else if (connectByProfiles(device)) {
            return 0;
        }
        connecting = null;
        return ERR_CONNECT_FAILED;
    }

    @Override
    public boolean connectByA2dp(BluetoothDevice device) { return invoke(a2dp, "connect", device); }

    @Override
    public boolean connectByHfp(BluetoothDevice device) { return invoke(headset, "connect", device); }

    @Override
    public boolean connectByProfiles(BluetoothDevice device) {
        boolean a2dpStarted = connectByA2dp(device);
        return connectByHfp(device) || a2dpStarted;
    }

    @Override
    public boolean disconnectByProfiles(BluetoothDevice device) {
        boolean a2dpStopped = disconnectFromA2dp(device);
        return disconnectFromHfp(device) || a2dpStopped;
    }

    @Override
    public boolean disconnectFromA2dp(BluetoothDevice device) { return invoke(a2dp, "disconnect", device); }

    @Override
    public boolean disconnectFromHfp(BluetoothDevice device) { return invoke(headset, "disconnect", device); }

    private static boolean invoke(BluetoothProfile proxy, String method, BluetoothDevice device) {
        if (proxy == null || device == null) return false;
        try {
            return (Boolean) proxy.getClass().getMethod(method, BluetoothDevice.class).invoke(proxy, device);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    @Override
    public int isConnectedByA2dp(BluetoothDevice device) { return state(a2dp, device); }

    @Override
    public int isConnectedByHfp(BluetoothDevice device) { return state(headset, device); }

    /** Connected when either profile is, else the A2DP state. */
    @Override
    public int isConnectedByProfile(BluetoothDevice device) {
        int hfp = isConnectedByHfp(device);
        return hfp == BluetoothProfile.STATE_CONNECTED ? hfp : isConnectedByA2dp(device);
    }

    private static int state(BluetoothProfile proxy, BluetoothDevice device) {
        return proxy == null || device == null ? BluetoothProfile.STATE_DISCONNECTED : proxy.getConnectionState(device);
    }

    @Override
    public boolean isBrEdrConnecting() { return connecting != null; }

    @Override
    public BluetoothDevice getConnectingBrEdrDevice() { return connecting; }

    /** The device whose audio this app works with, as the RCSP layer last set it. */
    @Override
    public BluetoothDevice getActivityBluetoothDevice() { return activity; }

    @Override
    public boolean setActivityBluetoothDevice(BluetoothDevice device) {
        activity = device;
        return true;
    }

    @Override
    public void destroy() {
        listeners.clear();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            if (a2dp != null) adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
            if (headset != null) adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
        }
        try {
            mContext.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
    }
}
