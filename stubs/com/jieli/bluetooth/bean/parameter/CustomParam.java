/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the payload of a custom command. */
package com.jieli.bluetooth.bean.parameter;

public class CustomParam {
    private final byte[] data;

    public CustomParam(byte[] data) { this.data = data; }

    public byte[] getData() { return data; }
}
