/*
 * Encodes cell readings with their history, a GNSS fix and a Wi-Fi scan into the FlatBuffers
 * builder inherited from AbstractBuilder, which starts with a 2048-byte buffer; each method
 * returns the offset of the outermost table it finishes. Before encoding, cells and Wi-Fi entries
 * get a freshness value looked up from RssiManager or RssiInfoManager, and that value is stored
 * back on the passed objects, so the inputs are changed as a side effect. All three methods write
 * into the same builder, so a returned offset only has meaning inside that builder's buffer.
 * Nested strings, tables and lists are always finished before the table that refers to them is
 * begun.
 */
package com.amap.location.collection.builder;

import android.os.SystemClock;

import com.amap.location.collection.collector.CellCollector;
import com.amap.location.collection.data.flatbuffers.TMainCellGSMHistory;
import com.amap.location.collection.freshness.RssiInfoManager;
import com.amap.location.collection.freshness.RssiManager;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.cell.AmapCellCdma;
import com.amap.location.support.bean.cell.AmapCellGsm;
import com.amap.location.support.bean.cell.AmapCellLte;
import com.amap.location.support.bean.cell.AmapCellWcdma;
import com.amap.location.support.bean.location.AmapLocationGnss;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.google.flatbuffers.FlatBufferBuilder;

import java.util.ArrayList;

/**
 * A builder to build the fps buffer.
 *
 */
public class FpsBufferBuilder extends AbstractBuilder {

    public FpsBufferBuilder() {
        super(2048);
    }

    /**
     * Builds the TCell table of the given cell info and returns its offset,
     * or -1 if a cell has an unsupported type.
     */
    public final int buildCellInfo(CellCollector.CellInfo cellInfo) {
        RobustFlatBufferBuilder builder = this.builder;
        int cellInfoOffset;
        ArrayList<AmapCell> cells = cellInfo.cells;
        ArrayList<AmapCell> historyCells = cellInfo.historyCells;
        // First pass: each current cell gets a freshness keyed by an id made from the pair its
        // radio type uses, which is lac and cid for GSM and WCDMA, tac and ci for LTE, and nid and
        // bid for CDMA; other subclasses keep their existing value.
        if (cells != null && cells.size() != 0) {
            for (AmapCell cellGsm : cells) {
                if (cellGsm instanceof AmapCellGsm) {
                    AmapCellGsm cell = (AmapCellGsm) cellGsm;
                    cellGsm.freshness = RssiManager
                        .getCellFreshness(RssiManager.makeCellId(cell.lac, cell.cid));
                } else if (cellGsm instanceof AmapCellLte) {
                    AmapCellLte cell = (AmapCellLte) cellGsm;
                    cellGsm.freshness = RssiManager
                        .getCellFreshness(RssiManager.makeCellId(cell.tac, cell.ci));
                } else if (cellGsm instanceof AmapCellWcdma) {
                    AmapCellWcdma cell = (AmapCellWcdma) cellGsm;
                    cellGsm.freshness = RssiManager
                        .getCellFreshness(RssiManager.makeCellId(cell.lac, cell.cid));
                } else if (cellGsm instanceof AmapCellCdma) {
                    AmapCellCdma cell = (AmapCellCdma) cellGsm;
                    cellGsm.freshness = RssiManager
                        .getCellFreshness(RssiManager.makeCellId(cell.nid, cell.bid));
                }
            }
        }
        // Second pass: each cell becomes a type-specific table followed by an entry table pointing
        // at it, and cellInfos keeps the entry offsets by list index.
        int cLength = cells == null ? 0 : cells.size();
        int[] cellInfos = new int[cLength];
        for (int i = 0; i < cLength; i++) {
            AmapCell cellGsm = cells.get(i);
            int dataOffset = -1;
            // The type byte stored with each entry is 1 for GSM, 2 for CDMA, 3 for LTE and 4 for
            // WCDMA.
            byte type = 0;
            if (cellGsm instanceof AmapCellGsm) {
                AmapCellGsm cell = (AmapCellGsm) cellGsm;
                type = 1;
                int mcc = 0;
                // mcc and mnc arrive as strings; null or non-numeric text makes parseInt throw,
                // and the value then stays 0, e.g. "460" gives 460 but "46x" gives 0.
                try {
                    mcc = Integer.parseInt(cell.mcc);
                } catch (Exception e) {
                }
                int mnc = 0;
                try {
                    mnc = Integer.parseInt(cell.mnc);
                } catch (Exception e) {
                }
                // TGsm table
                builder.startTable(9);
                // Slot 8 of the GSM table always gets Integer.MAX_VALUE; no field of the cell
                // feeds it.
                builder.addInt(8, Integer.MAX_VALUE, 0);
                builder.addInt(7, cell.signalLevel, 0);
                builder.addInt(6, cell.bsic, 0);
                builder.addInt(5, cell.arfcn, 0);
                builder.addInt(4, cell.signalStrength, 0);
                builder.addInt(3, cell.cid, 0);
                builder.addInt(2, cell.lac, 0);
                builder.addInt(1, mnc, 0);
                builder.addInt(0, mcc, 0);
                dataOffset = builder.endTable();
            } else if (cellGsm instanceof AmapCellLte) {
                AmapCellLte cell = (AmapCellLte) cellGsm;
                type = 3;
                int mcc = 0;
                try {
                    mcc = Integer.parseInt(cell.mcc);
                } catch (Exception e) {
                }
                int mnc = 0;
                try {
                    mnc = Integer.parseInt(cell.mnc);
                } catch (Exception e) {
                }
                // TLte table
                builder.startTable(8);
                builder.addInt(7, cell.signalLevel, 0);
                builder.addInt(6, cell.earfcn, 0);
                builder.addInt(5, cell.signalStrength, 0);
                builder.addInt(4, cell.pci, 0);
                builder.addInt(3, cell.ci, 0);
                builder.addInt(2, cell.tac, 0);
                builder.addInt(1, mnc, 0);
                builder.addInt(0, mcc, 0);
                dataOffset = builder.endTable();
            } else if (cellGsm instanceof AmapCellCdma) {
                AmapCellCdma cell = (AmapCellCdma) cellGsm;
                type = 2;
                // TCdma table
                builder.startTable(7);
                builder.addInt(6, cell.signalLevel, 0);
                builder.addInt(5, cell.signalStrength, 0);
                builder.addInt(4, cell.longitude, 0);
                builder.addInt(3, cell.latitude, 0);
                builder.addInt(2, cell.bid, 0);
                builder.addInt(1, cell.nid, 0);
                builder.addInt(0, cell.sid, 0);
                dataOffset = builder.endTable();
            } else if (cellGsm instanceof AmapCellWcdma) {
                AmapCellWcdma cell = (AmapCellWcdma) cellGsm;
                type = 4;
                int mcc = 0;
                try {
                    mcc = Integer.parseInt(cell.mcc);
                } catch (Exception e) {
                }
                int mnc = 0;

                try {
                    mnc = Integer.parseInt(cell.mnc);
                } catch (Exception e) {
                }

                // TWcdma table
                builder.startTable(8);
                builder.addInt(7, cell.signalLevel, 0);
                builder.addInt(6, cell.uarfcn, 0);
                builder.addInt(5, cell.signalStrength, 0);
                builder.addInt(4, cell.psc, 0);
                builder.addInt(3, cell.cid, 0);
                builder.addInt(2, cell.lac, 0);
                builder.addInt(1, mnc, 0);
                builder.addInt(0, mcc, 0);
                dataOffset = builder.endTable();
            }
            // An unrecognised AmapCell subclass leaves dataOffset at -1, and the method returns -1
            // at once without encoding the remaining cells, the key or either list.
            if (dataOffset == -1) {
                return -1;
            }

            // TCellInfo table
            builder.startTable(5);
            builder.addOffset(4, dataOffset, 0);
            // Freshness is narrowed to short, slot 1 always holds 1, and the registered flag
            // becomes 1 or 0.
            builder.addShort(2, (short) cellGsm.freshness, 0);
            builder.addByte(3, type, 0);
            builder.addByte(1, (byte) 1, 0);
            builder.addByte(0, (byte) (cellGsm.registered ? 1 : 0), 0);
            cellInfos[i] = builder.endTable();
        }
        // The key string is made only after every entry table is done and before the list is
        // begun; if creating it throws, RobustFlatBufferBuilder retries with an empty string.
        int cellsOffset = builder.createString(cellInfo.key);
        // Offsets are given from the last index down to the first, the pattern every list in this
        // class follows.
        builder.startVector(4, cLength, 4);
        for (int i = cLength - 1; i >= 0; i--) {
            builder.addOffset(cellInfos[i]);
        }
        int cellsVecOffset = builder.endVector();

        // History cells form a second list, built the same way; cLength is reused for its size.
        cLength = historyCells.size();
        int[] histCellsOffset = new int[cLength];
        for (int i = 0; i < cLength; ++i) {
            AmapCell cellGsm = historyCells.get(i);
            // A history cell of any other subclass keeps kind 0 and data 0, yet an entry is still
            // written for it.
            byte gsmType = 0;
            int data = 0;

            // Age in whole seconds since the cell was updated, e.g. elapsedRealtime 100000 ms and
            // updateTime 40000 ms give 60.
            long ago = (SystemClock.elapsedRealtime() - cellGsm.updateTime) / 1000;
            // A negative age (updateTime ahead of the clock) or one above 32767, e.g. 40000
            // seconds, is stored as Short.MAX_VALUE so the short cast cannot wrap.
            if (ago > Short.MAX_VALUE || ago < 0) {
                ago = Short.MAX_VALUE;
            }

            // GSM, LTE and WCDMA history all use the GSM history table with kind 1, LTE passing
            // tac and ci where the others pass lac and cid; only CDMA gets its own table, with
            // kind 2.
            if (cellGsm instanceof AmapCellGsm) {
                AmapCellGsm cell = (AmapCellGsm) cellGsm;
                gsmType = 1;
                data = TMainCellGSMHistory.createMainCellGsmHistory(builder, (byte) 1,
                    cell.lac,
                    cell.cid,
                    (short) ago);
            } else if (cellGsm instanceof AmapCellLte) {
                AmapCellLte cell = (AmapCellLte) cellGsm;
                gsmType = 1;
                data = TMainCellGSMHistory.createMainCellGsmHistory(builder, (byte) 1,
                    cell.tac, cell.ci, (short) ago);
            } else if (cellGsm instanceof AmapCellCdma) {
                AmapCellCdma cell = (AmapCellCdma) cellGsm;
                gsmType = 2;
                // TMainCellCDMAHistory table
                builder.startTable(5);
                builder.addInt(3, cell.bid, 0);
                builder.addInt(2, cell.nid, 0);
                builder.addInt(1, cell.sid, 0);
                builder.addShort(4, (short) ago, 0);
                builder.addByte(0, (byte) 2, 0);
                data = builder.endTable();
            } else if (cellGsm instanceof AmapCellWcdma) {
                AmapCellWcdma cell = (AmapCellWcdma) cellGsm;
                gsmType = 1;
                data = TMainCellGSMHistory.createMainCellGsmHistory(builder, (byte) 1, cell.lac,
                    cell.cid, (short) ago);
            }
            // TCellHistory table
            builder.startTable(2);
            builder.addOffset(1, data, 0);
            builder.addByte(0, gsmType, 0);
            histCellsOffset[i] = builder.endTable();
        }
        builder.startVector(4, cLength, 4);
        for (int i = cLength - 1; i >= 0; i--) {
            builder.addOffset(histCellsOffset[i]);
        }
        int histCellsVecOffset = builder.endVector();

        // TCell table
        builder.startTable(4);
        builder.addOffset(3, histCellsVecOffset, 0);
        builder.addOffset(2, cellsVecOffset, 0);
        builder.addOffset(0, cellsOffset, 0);
        builder.addByte(1, cellInfo.type, 0);
        cellInfoOffset = builder.endTable();
        return cellInfoOffset;
    }

    /**
     * Builds the TGps table of the given location and returns its offset.
     */
    public final int buildGnss(AmapLocationGnss amapLocationGnss) {
        long timestamp = amapLocationGnss.timestamp;
        long utc = amapLocationGnss.utcTime;
        // Degrees are scaled by 1E06 and truncated toward zero, e.g. 116.3974281 becomes 116397428
        // and -33.8688197 becomes -33868819.
        int lon = (int) (amapLocationGnss.longitude * 1E06);
        int lat = (int) (amapLocationGnss.latitude * 1E06);
        // Altitude, accuracy and speed are cast to int, dropping any fraction, and bearing is cast
        // to short.
        int alt = (int) (amapLocationGnss.altitude);
        int accuracy = (int) (amapLocationGnss.accuracy);
        int speed = (int) (amapLocationGnss.speed);
        short sa = (short) amapLocationGnss.bearing;
        byte fixedbyte = amapLocationGnss.fixType;
        // The same RobustFlatBufferBuilder as this.builder, only held through its base type.
        FlatBufferBuilder builder = this.builder;
        builder.startTable(10);
        builder.addLong(1, timestamp, 0);
        builder.addLong(0, utc, 0);
        builder.addInt(6, speed, 0);
        builder.addInt(5, accuracy, 0);
        builder.addInt(4, alt, 0);
        builder.addInt(3, lat, 0);
        builder.addInt(2, lon, 0);
        builder.addShort(7, sa, 0);
        builder.addByte(8, fixedbyte, 0);
        return builder.endTable();
    }

    /**
     * Builds the TWifi table of the given scan list and returns its offset,
     * or -1 if the list is empty.
     */
    public final int buildWifiList(long realMac, ArrayList<AmapWifi> list) {
        // Freshness is set for every entry before the empty check, each lookup running while
        // holding the lock on RssiManager.class, and the result is stored back on the AmapWifi.
        for (AmapWifi amapWifi : list) {
            long mac = amapWifi.mac;
            short freshness;
            synchronized (RssiManager.class) {
                freshness = RssiInfoManager.getFreshness(RssiInfoManager.getInstance().wifiInfos, mac);
            }
            amapWifi.freshness = freshness;
        }

        int wLength = list.size();
        // An empty list returns -1 before anything is written into the builder.
        if (wLength <= 0) {
            return -1;
        }
        int[] wifiInfos = new int[wLength];

        for (int i = 0; i < wLength; i++) {
            AmapWifi wifi = list.get(i);
            // The SSID string, whose offset is kept in wifiMac, is made before the entry table is
            // begun.
            int wifiMac = builder.createString(wifi.ssid);

            long mac = wifi.mac;
            // An entry is current only when its mac equals realMac and is not -1, so a realMac of
            // -1 marks no entry; e.g. realMac 0x1A2B flags just the entry whose mac is 0x1A2B.
            boolean isCurrent = (mac == realMac && mac != -1);

            // TWifiInfo table
            builder.startTable(6);
            builder.addLong(1, mac, 0);
            builder.addOffset(3, wifiMac, 0);
            // Frequency and rssi are narrowed to short.
            builder.addShort(5, (short) wifi.frequency, 0);
            builder.addShort(4, wifi.freshness, 0);
            builder.addShort(2, (short) wifi.rssi, 0);
            if (isCurrent) {
                // the "current" flag in slot 0
                builder.prep(1, 0);
                builder.putByte((byte) 1);
                builder.slot(0);
            }

            wifiInfos[i] = builder.endTable();
        }

        builder.startVector(4, wLength, 4);
        for (int i = wLength - 1; i >= 0; i--) {
            builder.addOffset(wifiInfos[i]);
        }
        int wifisOffset = builder.endVector();
        // TWifi table
        builder.startTable(1);
        builder.addOffset(0, wifisOffset, 0);
        return builder.endTable();
    }

}
