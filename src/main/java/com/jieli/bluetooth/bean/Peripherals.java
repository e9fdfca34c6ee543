/*
 * Describes a scanned Bluetooth device by raw address bytes, name, class type and signal strength,
 * compares devices by formatted address, and packs them into a byte record through toData.
 */
package com.jieli.bluetooth.bean;

import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Peripherals {
    private byte[] addressData;
    private String name;
    private int classType;
    private int rssi;

    @Override
    public boolean equals(Object obj) {
        // Instances match on equal formatted address strings, ignoring name, class and RSSI; other
        // types fall back to identity comparison.
        if (obj instanceof Peripherals) {
            return this.getAddress().equals(((Peripherals) obj).getAddress());
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(getAddress());
    }

    public String getAddress() {
        return BluetoothUtil.hexDataCovetToAddress(addressData);
    }

    public byte[] getAddressData() {
        return addressData;
    }

    public int getClassType() {
        return classType;
    }

    public String getName() {
        return name;
    }


    public int getRssi() {
        return rssi;
    }

    public void setAddressData(byte[] addressData) {
        this.addressData = addressData;
    }

    public void setClassType(int classType) {
        this.classType = classType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     * Builds the record as class type bytes from intToBigBytes, six address bytes, one RSSI byte,
     * one name-length byte, then the name bytes.
     */
    public byte[] toData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(CHexConver.intToBigBytes(classType));
            byte [] tempBytes = addressData;
            // A missing or malformed address is written as six zero bytes
            if (addressData == null || addressData.length != 6) {
                tempBytes = new byte[6];
            }
            out.write(tempBytes);
            // write(int) keeps only the low 8 bits, so an RSSI of -60 is stored as 0xC4.
            out.write(rssi);
            // Length counts encoded bytes in the platform default charset, not characters.
            int len = name == null ? 0 : name.getBytes().length;
            out.write(len);
            if (len > 0) {
                out.write(name.getBytes());
            }
        } catch (IOException e) {
            // On failure the trace is printed and whatever was written so far is returned.
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return "Peripherals{" +
                "classType=" + classType +
                ", addressData=" + getAddress() +
                ", rssi=" + rssi +
                ", name='" + name + '\'' +
                '}';
    }
}
