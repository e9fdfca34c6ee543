/*
 * Holds the connection bookkeeping for one Bluetooth device reached over SPP: a map from service
 * UUID to a UUIDState carrying a numeric state and its ReceiveSppDataThread, a list of connecting
 * UUIDs, and three flags. setConnection creates a map entry, and setReceiveSppDataThread can only
 * attach a thread to an entry that already exists, so the two must be called in that order. Moving
 * an entry to state 0, or calling reset, stops that entry's thread and drops the entry. Queries
 * such as isSppConnected and getSocket read the map and its threads.
 */
package com.jieli.bluetooth.bean.spp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.jieli.bluetooth.tool.spp.ReceiveSppDataThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SppDevice {

    /**
     * An entry exists only from its first setConnection call until it is set to 0 or reset runs;
     * getConnection reports 0 for any UUID with no entry.
     */
    private final Map<UUID, UUIDState> uuidStateMap = new HashMap<>();
    private boolean isWaitingUUID; //是否准备获取UUID
    private final BluetoothDevice device;
    private boolean isUsing; //是否正在使用设备
    /**
     * This class only reads and clears the list; entries are added through the live list that
     * getConnectingUUIDList returns.
     */
    private final List<UUID> connectingUUIDs = new ArrayList<>();
    private boolean isWaitingBoundState; //是否在等待配对状态

    public SppDevice(BluetoothDevice device) {
        this.device = device;
    }

    private UUIDState getUUIDState(UUID uuid) {
        if (null == uuid) return null;
        return uuidStateMap.get(uuid);
    }

    /**
     * Besides stopping the thread, this clears the thread and zeroes the state on the removed
     * object, so a caller still holding it sees it detached. A null uuid or a missing entry does
     * nothing.
     */
    private void removeUUIDState(UUID uuid) {
        if (null == uuid) return;
        UUIDState uuidState = uuidStateMap.remove(uuid);
        if (null == uuidState) return;
        ReceiveSppDataThread thread = uuidState.getRecvThread();
        if (null != thread) {
            thread.stopThread();
        }
        uuidState.setRecvThread(null).setState(0);
    }

    /**
     * The first list element counts as the current one; an empty list gives null.
     */
    public UUID getConnectingUUID() {
        return connectingUUIDs.isEmpty() ? null : connectingUUIDs.get(0);
    }

    public List<UUID> getConnectingUUIDList() {
        return connectingUUIDs;
    }

    public int getConnection(UUID uuid) {
        UUIDState uuidState = getUUIDState(uuid);
        return uuidState == null ? 0 : uuidState.getState();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Returns null while the UUID has no entry or no receive thread has been attached to it yet.
     */
    public BluetoothSocket getSocket(UUID uuid) {
        UUIDState uuidState = getUUIDState(uuid);
        if (null == uuidState) return null;
        ReceiveSppDataThread thread = uuidState.getRecvThread();
        return null == thread ? null : thread.getSocket();
    }

    public Map<UUID, UUIDState> getUuidStateMap() {
        return uuidStateMap;
    }

    /**
     * A state value of 1 or 4 alone is not enough: the entry also needs a thread whose socket
     * reports connected.
     */
    public boolean isSppConnected() {
        for (UUIDState entry : uuidStateMap.values()) {
            if (entry.getState() == 1
                    || entry.getState() == 4) {
                ReceiveSppDataThread thread = entry.getRecvThread();
                if (null != thread && thread.getSocket().isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isSppConnecting() {
        for (UUIDState entry : uuidStateMap.values()) {
            if (entry.getState() == 3) {
                return true;
            }
        }
        return false;
    }

    public boolean isUsing() {
        return isUsing;
    }

    public boolean isWaitingBoundState() {
        return isWaitingBoundState;
    }

    public boolean isWaitingUUID() {
        return isWaitingUUID;
    }

    /**
     * The key set is copied first because removeUUIDState removes from the map, and removing while
     * iterating keySet directly would throw ConcurrentModificationException. isUsing is left
     * unchanged.
     */
    public void reset() {
        Set<UUID> uuids = new HashSet<>(uuidStateMap.keySet());
        for (UUID uuid : uuids) {
            removeUUIDState(uuid);
        }
        connectingUUIDs.clear();
        isWaitingBoundState = false;
        isWaitingUUID = false;
    }

    /**
     * Example: setConnection(u, 3) makes isSppConnecting true; setConnection(u, 0) then stops u's
     * thread and removes the entry, so getConnection(u) returns 0. Repeating the stored value
     * changes nothing.
     */
    public SppDevice setConnection(UUID uuid, int connection) {
        UUIDState uuidState = getUUIDState(uuid);
        if (null == uuidState) {
            uuidState = new UUIDState(uuid);
            uuidStateMap.put(uuid, uuidState);
        }
        if (uuidState.getState() != connection) {
            uuidState.setState(connection);
            if (connection == 0) {
                removeUUIDState(uuid);
            }
        }
        return this;
    }

    public void setReceiveSppDataThread(ReceiveSppDataThread thread) {
        if (null == thread) return;
        // Without an entry for the thread's UUID the thread is ignored and not stopped, so it is
        // not tracked here.
        UUIDState uuidState = getUUIDState(thread.getUuid());
        if (null == uuidState) return;
        uuidState.setRecvThread(thread);
    }

    public SppDevice setUsing(boolean using) {
        isUsing = using;
        return this;
    }

    public SppDevice setWaitingBoundState(boolean waitingBoundState) {
        isWaitingBoundState = waitingBoundState;
        return this;
    }

    public SppDevice setWaitingUUID(boolean waitingUUID) {
        isWaitingUUID = waitingUUID;
        return this;
    }

    @Override
    public String toString() {
        return "SppDevice{" +
                "device=" + device +
                ", connectedUUIDs=" + uuidStateMap.keySet() +
                ", isWaitingBoundState=" + isWaitingBoundState +
                ", isWaitingUUID=" + isWaitingUUID +
                ", isUsing=" + isUsing +
                '}';
    }
}
