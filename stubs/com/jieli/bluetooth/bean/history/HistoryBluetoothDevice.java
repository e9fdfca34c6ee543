/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): a device connected before. */
package com.jieli.bluetooth.bean.history;

public class HistoryBluetoothDevice {
    private String name;
    private String address;
    /** How it was connected: 0 BLE, 1 SPP, 2 BLE over ATT. */
    private int type;
    /** The earbuds' chip; no record here names one, so it stays 0. */
    private int chipType;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getChipType() { return chipType; }

    @Override
    public String toString() { return "HistoryBluetoothDevice{name=" + name + ", address=" + address + ", type=" + type + "}"; }
}
