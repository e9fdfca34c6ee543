/*
 * Table type whose zero DEFAULT_VALUE is read in buildUploadData so that this class gets
 * initialized.
 */
package com.amap.location.collection.data.flatbuffers;

import com.google.flatbuffers.Table;

@SuppressWarnings("unused")
public abstract class RootTUploadData extends Table {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }
}
