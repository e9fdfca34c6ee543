/* Stand-in for the Jieli OTA library (vendor library, served by no registry): where the firmware file is. */
package com.jieli.jl_bt_ota.model;

public class BluetoothOTAConfigure {
    private String firmwareFilePath;

    public String getFirmwareFilePath() { return firmwareFilePath; }

    public BluetoothOTAConfigure setFirmwareFilePath(String path) {
        this.firmwareFilePath = path;
        return this;
    }
}
