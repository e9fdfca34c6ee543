/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): a custom command. */
package com.jieli.bluetooth.bean.command.custom;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.parameter.CustomParam;

public class CustomCmd extends CommandBase<CustomParam, CustomParam> {
    public CustomCmd(CustomParam param) {
        super(255, param);
    }
}
