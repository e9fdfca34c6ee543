/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): format one storage of the device. */
package com.jieli.bluetooth.bean.command.file_op;

import com.jieli.bluetooth.bean.base.CommandBase;

public class DeviceFormatCmd extends CommandBase<DeviceFormatCmd.Param, Object> {
    public DeviceFormatCmd(Param param) {
        super(15, param);
    }

    public static class Param {
        public final int storageType;

        public Param(int storageType) {
            this.storageType = storageType;
        }
    }
}
