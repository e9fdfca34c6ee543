/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the response of a command, with the bytes it came in. */
package com.jieli.bluetooth.bean.base;

public class CommonResponse {
    private byte[] rawData;

    public void setRawData(byte[] rawData) { this.rawData = rawData; }
}
