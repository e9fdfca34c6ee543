/*
 * Table type declaring just a zero DEFAULT_VALUE, which is set when the class initializes.
 */
package com.amap.location.collection.data.flatbuffers;

import com.google.flatbuffers.Table;

@SuppressWarnings("unused")
public abstract class TCell extends Table {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }
}
