/*
 * Table subclass exposing DEFAULT_VALUE, a blank final that the static initializer sets to zero.
 */
package com.amap.location.collection.data.flatbuffers;

import com.google.flatbuffers.Table;

@SuppressWarnings("unused")
public abstract class TCellHistory extends Table {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }
}
