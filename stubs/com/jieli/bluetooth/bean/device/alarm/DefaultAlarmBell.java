/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): a bell the device has built in. */
package com.jieli.bluetooth.bean.device.alarm;

public class DefaultAlarmBell {
    private final int index;
    private final String name;

    public DefaultAlarmBell(int index, String name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() { return index; }
    public String getName() { return name; }
}
