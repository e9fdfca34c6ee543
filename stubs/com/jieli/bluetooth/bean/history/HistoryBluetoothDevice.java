/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): a device connected before. */
package com.jieli.bluetooth.bean.history;

public class HistoryBluetoothDevice {
    private String name;
    private String address;
    /** How it was connected: 0 BLE, 1 SPP, 2 BLE over ATT. */
    private int type;
    private int chipType;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getChipType() { return chipType; }
    public void setChipType(int chipType) { this.chipType = chipType; }

    @Override
    public String toString() { return "HistoryBluetoothDevice{name=" + name + ", address=" + address + ", type=" + type + "}"; }
}
