/*
 * Abstract Table subclass; its only declared field is DEFAULT_VALUE, assigned zero in a static
 * block.
 */
package com.amap.location.collection.data.flatbuffers;

import com.google.flatbuffers.Table;

@SuppressWarnings("unused")
public abstract class TCdma extends Table {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }
}
