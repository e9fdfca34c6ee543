/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): checksums. */
package com.jieli.bluetooth.utils;

public class CryptoUtil {
    /** CRC-16 with the CCITT polynomial 0x1021, starting from the given value. */
    public static short CRC16(byte[] data, short start) {
        int crc = start & 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return (short) crc;
    }
}
