/*
 * Table subclass with no methods; it holds only a static DEFAULT_VALUE equal to zero.
 */
package com.amap.location.collection.data.flatbuffers;

import com.google.flatbuffers.Table;

@SuppressWarnings("unused")
public abstract class TMainCellCDMAHistory extends Table {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }
}
