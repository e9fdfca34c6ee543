/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): why the device ends a directory read. */
package com.jieli.bluetooth.bean.parameter;

public class StopFileBrowseParam {
    private final byte reason;

    public StopFileBrowseParam(byte reason) {
        this.reason = reason;
    }

    public byte getReason() { return reason; }
}
