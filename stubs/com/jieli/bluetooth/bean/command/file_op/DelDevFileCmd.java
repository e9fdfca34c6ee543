/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): delete a file on the device. */
package com.jieli.bluetooth.bean.command.file_op;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.parameter.DelDevFileParam;

public class DelDevFileCmd extends CommandBase<DelDevFileParam, Object> {
    public DelDevFileCmd(DelDevFileParam param) {
        super(14, param);
    }
}
