/*
 * Table type whose zero DEFAULT_VALUE is read once per record in buildUploadData, which forces
 * class initialization.
 */
package com.amap.location.collection.data.flatbuffers;

import com.google.flatbuffers.Table;

@SuppressWarnings("unused")
public abstract class TData extends Table {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }
}
