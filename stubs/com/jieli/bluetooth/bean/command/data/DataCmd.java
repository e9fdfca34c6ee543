/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the data command (id 1) that carries chunks of a transfer. */
package com.jieli.bluetooth.bean.command.data;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.parameter.DataParam;

public class DataCmd extends CommandBase<DataParam, Object> {
    public DataCmd(DataParam param) {
        super(1, param);
    }
}
