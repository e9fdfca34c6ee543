/*
 * Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): pairing over
 * Android's Bluetooth API. Bonding starts with createBond and ends with removeBond (a hidden
 * method); the adapter's bond-state and on/off broadcasts are handed to the listeners. A failed
 * unpair is reported as pair error 4102 with the device address as its message.
 */
package com.jieli.bluetooth.impl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothPair;
import com.jieli.bluetooth.interfaces.bluetooth.OnBtDevicePairListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("MissingPermission")
public class BluetoothPair extends BluetoothBase implements IBluetoothPair {
    public static final int ERR_PAIR_FAILED = 4101, ERR_UNPAIR_FAILED = 4102;

    private final List<OnBtDevicePairListener> listeners = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                boolean on = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF) == BluetoothAdapter.STATE_ON;
                for (OnBtDevicePairListener l : listeners) l.onAdapterStatus(on, false);
                return;
            }
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
            for (OnBtDevicePairListener l : listeners) l.onBtDeviceBond(device, state);
        }
    };

    public BluetoothPair(Context context, BluetoothOption option) {
        super(context, option);
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
    }

    @Override
    public String getFunctionType() { return "pair"; }

    @Override
    public void addOnBtDevicePairListener(OnBtDevicePairListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    @Override
    public void removeOnBtDevicePairListener(OnBtDevicePairListener listener) { listeners.remove(listener); }

    @Override
    public boolean isPaired(BluetoothDevice device) {
        return device != null && device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    @Override
    public boolean isPairing(BluetoothDevice device) {
        return device != null && device.getBondState() == BluetoothDevice.BOND_BONDING;
    }

    @Override
    public int pair(BluetoothDevice device) { return pair(device, 0); }

    /** Returns 0 when bonding started or the device is bonded already. */
    @Override
    public int pair(BluetoothDevice device, int way) {
        return tryToPair(device, way) ? 0 : ERR_PAIR_FAILED;
    }

    @Override
    public boolean tryToPair(BluetoothDevice device) { return tryToPair(device, 0); }

    /** way 0 lets the stack choose the transport, 1 asks for classic, 2 for LE. */
    @Override
    public boolean tryToPair(BluetoothDevice device, int way) {
        if (checkBtEnvIsInvalid("tryToPair", device)) return false;
        if (isPaired(device)) return true;
        try {
            int transport = way == 1 ? BluetoothDevice.TRANSPORT_BREDR : way == 2 ? BluetoothDevice.TRANSPORT_LE : BluetoothDevice.TRANSPORT_AUTO;
            if (transport != BluetoothDevice.TRANSPORT_AUTO) {
                return (Boolean) device.getClass().getMethod("createBond", int.class).invoke(device, transport);
            }
        } catch (ReflectiveOperationException e) {
            // falls back to the public call
        }
        return device.createBond();
    }

    /** Asks the stack to forget the bond; false, and pair error 4102, when it refuses. */
    @Override
    public boolean tryToUnPair(BluetoothDevice device) {
        if (checkBtEnvIsInvalid("tryToUnPair", device)) return false;
        if (!isPaired(device) && !isPairing(device)) return false;
        boolean removed;
        try {
            removed = (Boolean) device.getClass().getMethod("removeBond").invoke(device);
        } catch (ReflectiveOperationException e) {
            removed = false;
        }
        if (!removed) {
            for (OnBtDevicePairListener l : listeners) l.onPairError(device, new BaseError(2, ERR_UNPAIR_FAILED, device.getAddress()));
        }
        return removed;
    }

    @Override
    public int unPair(BluetoothDevice device) { return tryToUnPair(device) ? 0 : ERR_UNPAIR_FAILED; }

    @Override
    public List<BluetoothDevice> getPairedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? new ArrayList<>() : new ArrayList<>(adapter.getBondedDevices());
    }

    @Override
    public void destroy() {
        listeners.clear();
        try {
            mContext.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
    }
}
