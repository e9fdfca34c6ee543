/*
 * Adds arfcn, lac, ci and rssi to a flatbuffers builder, with ci passed first and arfcn last, and
 * returns the int from the builder's final call.
 */
package com.amap.location.collection.data.flatbuffers;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

@SuppressWarnings("unused")
public abstract class TMainCellGSMHistory extends Table {

    public static int createMainCellGsmHistory(FlatBufferBuilder builder, byte arfcn, int lac, int ci, short rssi) {
        builder.startTable(4);
        builder.addInt(2, ci, 0);
        builder.addInt(1, lac, 0);
        builder.addShort(3, rssi, 0);
        builder.addByte(0, arfcn, 0);
        return builder.endTable();
    }
}
