/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): a data chunk: the opcode it belongs to and its bytes. */
package com.jieli.bluetooth.bean.parameter;

public class DataParam {
    private final int xmOpCode;
    private final byte[] data;

    public DataParam(int xmOpCode, byte[] data) {
        this.xmOpCode = xmOpCode;
        this.data = data;
    }

    public int getXmOpCode() { return xmOpCode; }
    public byte[] getData() { return data; }
}
