/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): an advertising-info notification. */
package com.jieli.bluetooth.bean.command.tws;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.parameter.NotifyAdvInfoParam;

public class NotifyAdvInfoCmd extends CommandBase<NotifyAdvInfoParam, Object> {
    public NotifyAdvInfoCmd(NotifyAdvInfoParam param) {
        super(194, param);
    }
}
