/*
 * Declares a flatbuffers Table subclass with one constant, DEFAULT_VALUE, set to zero.
 */
package com.amap.location.collection.data.flatbuffers;

import com.google.flatbuffers.Table;

@SuppressWarnings("unused")
public abstract class RootTLocator extends Table {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }
}
