/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): which file on which storage to delete. */
package com.jieli.bluetooth.bean.parameter;

public class DelDevFileParam {
    public final int storageType;
    public final byte fileType;
    public final int index;
    public final boolean isBattle;

    public DelDevFileParam(int storageType, byte fileType, int index, boolean isBattle) {
        this.storageType = storageType;
        this.fileType = fileType;
        this.index = index;
        this.isBattle = isBattle;
    }
}
