/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): a system-info update. */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.parameter.UpdateSysInfoParam;

public class UpdateSysInfoCmd extends CommandBase<UpdateSysInfoParam, Object> {
    public UpdateSysInfoCmd(UpdateSysInfoParam param) {
        super(9, param);
    }
}
