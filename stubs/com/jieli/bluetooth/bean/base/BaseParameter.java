/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the parameter of a command, with its bytes. */
package com.jieli.bluetooth.bean.base;

public class BaseParameter {
    private byte[] paramData;

    public void setParamData(byte[] paramData) { this.paramData = paramData; }

    public byte[] getParamData() { return paramData; }
}
