/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): a device connected before. */
package com.jieli.bluetooth.bean.history;

public class HistoryBluetoothDevice {
    private String name;
    private String address;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
}
