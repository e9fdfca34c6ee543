/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): byte and hex conversions. */
package com.jieli.bluetooth.utils;

public class CHexConver {
    public static int byteToInt(byte b) { return b & 0xFF; }

    public static byte intToByte(int value) { return (byte) value; }

    /** A big-endian unsigned number of length bytes (at most 4) starting at offset. */
    public static int bytesToInt(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) value = (value << 8) | (data[offset + i] & 0xFF);
        return value;
    }

    public static String byte2HexStr(byte[] data) { return data == null ? "" : byte2HexStr(data, data.length); }

    public static String byte2HexStr(byte[] data, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length && i < data.length; i++) sb.append(String.format("%02X", data[i] & 0xFF));
        return sb.toString();
    }

    public static byte[] shortToBigBytes(short value) { return new byte[] {(byte) (value >> 8), (byte) value}; }

    public static byte[] int2byte2(int value) { return new byte[] {(byte) (value >> 8), (byte) value}; }

    public static byte[] intToBigBytes(int value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
