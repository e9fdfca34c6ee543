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
        builder.r(4);
        builder.c(2, ci);
        builder.c(1, lac);
        builder.g(3, rssi);
        builder.b(0, arfcn);
        return builder.j();
    }
}
