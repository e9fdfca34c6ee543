/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): one system-info attribute: type and data. */
package com.jieli.bluetooth.bean.base;

public class AttrBean {
    private final byte type;
    private final byte[] attrData;

    public AttrBean(byte type, byte[] attrData) {
        this.type = type;
        this.attrData = attrData;
    }

    public byte getType() { return type; }

    public byte[] getAttrData() { return attrData; }
}
