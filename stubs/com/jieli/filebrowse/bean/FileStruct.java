/*
 * Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): one directory
 * entry as the device sends it: a flag byte (bit 0 set for a file), the source id, the 4-byte
 * big-endian cluster, a name length byte and the UTF-8 name.
 */
package com.jieli.filebrowse.bean;

import java.nio.charset.StandardCharsets;

public class FileStruct {
    private static final int HEADER = 7;

    public boolean isFile;
    public int sourceId;
    public int cluster;
    public String name;

    /** Returns the bytes this entry took, or 0 when the data holds no whole entry. */
    public int parseData(byte[] data) {
        if (data == null || data.length < HEADER) return 0;
        int nameLength = data[6] & 0xFF;
        if (data.length < HEADER + nameLength) return 0;
        isFile = (data[0] & 1) != 0;
        sourceId = data[1] & 0xFF;
        cluster = ((data[2] & 0xFF) << 24) | ((data[3] & 0xFF) << 16) | ((data[4] & 0xFF) << 8) | (data[5] & 0xFF);
        name = new String(data, HEADER, nameLength, StandardCharsets.UTF_8);
        return HEADER + nameLength;
    }

    @Override
    public String toString() {
        return "FileStruct{isFile=" + isFile + ", sourceId=" + sourceId + ", cluster=" + cluster + ", name=" + name + "}";
    }
}
