/*
 * A battery level reported by a device, in percent.
 */
package com.pelvolin.bluetooth.manager;

public class BatteryInfo {
    private final int battery;

    public BatteryInfo(int battery) {
        this.battery = battery;
    }
}
