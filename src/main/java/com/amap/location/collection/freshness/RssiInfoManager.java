/*
 * Keeps the last RSSI and change time for each cell id and each wifi id, and turns them into a
 * signed freshness in seconds. Each update builds a new map from the current one. The new map is
 * then swapped into place under cellLock or wifiLock, and the old map is cleared for reuse as the
 * next spare. One shared instance comes from getInstance, and getFreshness reads whichever map it
 * is handed.
 */
package com.amap.location.collection.freshness;

import android.os.SystemClock;
import android.util.LongSparseArray;

import java.util.ArrayList;

public class RssiInfoManager {

    public static final Object instanceLock = new Object();
    /**
     * Declared volatile so that the double-checked creation in getInstance publishes a fully built
     * object to other threads.
     */
    public static volatile RssiInfoManager instance;

    // 对于cells和wifis的互斥锁
    public final Object cellLock = new Object();
    public final Object wifiLock = new Object();
    // 包括当前rssi和时间戳
    public LongSparseArray<RssiInfo> cellInfos = new LongSparseArray<>();
    // 用于临时交换的buffer
    public LongSparseArray<RssiInfo> cellInfosSpare = new LongSparseArray<>();

    // 包括当前rssi和时间戳
    public LongSparseArray<RssiInfo> wifiInfos = new LongSparseArray<>();
    // 用于临时交换的buffer
    public LongSparseArray<RssiInfo> wifiInfosSpare = new LongSparseArray<>();

    private RssiInfoManager() {
    }

    public static RssiInfoManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new RssiInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the seconds since the id's RSSI last changed, clamped to 1..32767. The result is
     * positive when the entry is marked changed and negative when it is not, and an unknown id
     * gives 0. Example: a timestamp 4300 ms ago gives 4, while one 200 ms ago gives 1 because of
     * the lower clamp.
     */
    public static short getFreshness(LongSparseArray<RssiInfo> rssiInfos, long id) {
        synchronized (rssiInfos) {
            RssiInfo rssiInfo = rssiInfos.get(id);
            if (rssiInfo != null) {
                short freshness = (short) Math.max(1L,
                        Math.min(Short.MAX_VALUE, (SystemClock.elapsedRealtime() - rssiInfo.timestamp) / 1000L));
                return rssiInfo.changed ? freshness : (short) -freshness;
            }
        }
        return 0;
    }

    public static void update(ArrayList<? extends IRssiInfo> rssiInfoArrayList,
                              LongSparseArray<RssiInfo> source,
                              LongSparseArray<RssiInfo> target) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // With no previous data, every id is stored as unchanged and stamped with the current
        // time, so the first scan sets a baseline rather than reporting changes.
        if (source.size() == 0) {
            for (IRssiInfo rssiInfo : rssiInfoArrayList) {
                RssiInfo info = new RssiInfo();
                info.rssi = rssiInfo.getRssi();
                info.timestamp = elapsedRealtime;
                info.changed = false;
                target.put(rssiInfo.getId(), info);
            }
        } else {
            for (IRssiInfo rssiInfo : rssiInfoArrayList) {
                long id = rssiInfo.getId();
                // An id that was missing before, or whose RSSI differs, gets a new time and
                // changed=true. An equal RSSI keeps the same object with its old time and flag.
                // Ids absent from the list are never copied, so they drop out of the target.
                RssiInfo info = source.get(id);
                if (info == null) {
                    info = new RssiInfo();
                    info.rssi = rssiInfo.getRssi();
                    info.timestamp = elapsedRealtime;
                    info.changed = true;
                } else if (info.rssi != rssiInfo.getRssi()) {
                    info.rssi = rssiInfo.getRssi();
                    info.timestamp = elapsedRealtime;
                    info.changed = true;
                }
                target.put(id, info);
            }
        }
    }

    public final void updateCells(ArrayList<? extends IRssiInfo> cellInfoArrayList) {
        // An empty scan returns before the swap, so the previous map survives instead of being
        // replaced by an empty one.
        if (cellInfoArrayList.isEmpty()) {
            return;
        }
        synchronized (cellLock) {
            update(cellInfoArrayList, this.cellInfos, this.cellInfosSpare);
            // 交换
            LongSparseArray<RssiInfo> temp = this.cellInfos;
            this.cellInfos = this.cellInfosSpare;
            this.cellInfosSpare = temp;
            // Clearing after the swap means the next update always starts with an empty target.
            this.cellInfosSpare.clear();
        }
    }

    public final void updateWifis(ArrayList<? extends IRssiInfo> wifiInfoArrayList) {
        if (wifiInfoArrayList.isEmpty()) {
            return;
        }
        synchronized (wifiLock) {
            update(wifiInfoArrayList, this.wifiInfos, this.wifiInfosSpare);
            // 交换
            LongSparseArray<RssiInfo> temp = this.wifiInfos;
            this.wifiInfos = this.wifiInfosSpare;
            this.wifiInfosSpare = temp;
            this.wifiInfosSpare.clear();
        }
    }

    public static class RssiInfo {
        public int rssi;
        public long timestamp;
        public boolean changed;

        private RssiInfo() {
        }
    }
}
