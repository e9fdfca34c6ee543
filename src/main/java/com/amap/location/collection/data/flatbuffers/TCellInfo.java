/*
 * Declares only DEFAULT_VALUE, equal to zero, on top of the flatbuffers Table base class.
 */
package com.amap.location.collection.data.flatbuffers;

import com.google.flatbuffers.Table;

@SuppressWarnings("unused")
public abstract class TCellInfo extends Table {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }
}
