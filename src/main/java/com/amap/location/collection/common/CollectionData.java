/*
 * Holds one collected record as an int type code and a payload byte array, both kept in final
 * fields.
 */
package com.amap.location.collection.common;

public class CollectionData {

    public final int type;
    public final byte[] payload;

    public CollectionData(int type, byte[] payload) {
        this.type = type;
        this.payload = payload;
    }
}
