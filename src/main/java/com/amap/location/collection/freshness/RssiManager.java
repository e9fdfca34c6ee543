/*
 * Maps raw cell scan results to 64-bit ids with RSSI values and feeds them into the shared
 * RssiInfoManager cell map, which getCellFreshness later reads. The static synchronized methods
 * hold the RssiManager class monitor, and OpenSdkCollectionManagerProxy takes the same monitor
 * when it updates wifi RSSI.
 */
package com.amap.location.collection.freshness;

import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.cell.AmapCellCdma;
import com.amap.location.support.bean.cell.AmapCellGsm;
import com.amap.location.support.bean.cell.AmapCellLte;
import com.amap.location.support.bean.cell.AmapCellWcdma;

import java.util.ArrayList;
import java.util.List;

/**
 * 接收原始扫描结果，并缓存相关信息，并计算新鲜度
 */
public abstract class RssiManager {

    public static synchronized short getCellFreshness(long id) {
        return RssiInfoManager.getFreshness(RssiInfoManager.getInstance().cellInfos, id);
    }

    public static long makeCellId(final int appLac, final int ci) {
        // Puts the area code in the high 32 bits and ci in the low 32 bits; masking keeps a
        // negative ci from filling the high half. Example: lac 1 and ci 2 give 0x100000002, and ci
        // -1 gives 0x1FFFFFFFF.
        return (ci & 0xFFFFFFFFL) | ((appLac & 0xFFFFFFFFL) << 32);
    }

    /**
     * 传入原始基站扫描结果，更新cell rssi
     */
    public static synchronized void updateCellRssi(final List<AmapCell> cells) {
        if (cells == null || cells.isEmpty()) {
            return;
        }

        ArrayList<CellRssiInfo> rssiInfoList = new ArrayList<>(cells.size());
        // Cells of any other type are skipped; if none match, updateCells gets an empty list and
        // changes nothing.
        for (AmapCell cell : cells) {
            if (cell instanceof AmapCellGsm) {
                AmapCellGsm cell2 = (AmapCellGsm) cell;
                // gsm
                rssiInfoList.add(new CellRssiInfo(cell2.lac, cell2.cid, cell2.signalStrength));
            } else if (cell instanceof AmapCellLte) {
                AmapCellLte cell2 = (AmapCellLte) cell;
                //lte
                rssiInfoList.add(new CellRssiInfo(cell2.tac, cell2.ci, cell2.signalStrength));
            } else if (cell instanceof AmapCellWcdma) {
                // wcdma
                AmapCellWcdma cell2 = (AmapCellWcdma) cell;
                rssiInfoList.add(new CellRssiInfo(cell2.lac, cell2.cid, cell2.signalStrength));
            } else if (cell instanceof AmapCellCdma) {
                // cdma
                AmapCellCdma cell2 = (AmapCellCdma) cell;
                // For CDMA cells, nid and bid take the places of lac and cid in the id, as for
                // LTE tac and ci do.
                rssiInfoList.add(new CellRssiInfo(cell2.nid, cell2.bid, cell2.signalStrength));
            }
        }

        RssiInfoManager.getInstance().updateCells(rssiInfoList);
    }

    public static class CellRssiInfo implements IRssiInfo {
        public final int lac;
        public final int cid;
        public final int rssi;

        public CellRssiInfo(final int lac, final int cid, final int rssi) {
            this.lac = lac;
            this.cid = cid;
            this.rssi = rssi;
        }

        @Override
        public final int getRssi() {
            return rssi;
        }

        @Override
        public final long getId() {
            // Computed on each call from lac and cid, so it matches the key a caller gets from
            // makeCellId for the same pair.
            return makeCellId(lac, cid);
        }
    }

    public static class WiFiRssiInfo implements IRssiInfo {

        /**
         * Used directly as the map key; updateWifiRssi fills it with the access point's mac as a
         * long.
         */
        public long wifiId;
        public int rssi;

        @Override
        public final int getRssi() {
            return rssi;
        }

        @Override
        public final long getId() {
            return wifiId;
        }
    }
}
