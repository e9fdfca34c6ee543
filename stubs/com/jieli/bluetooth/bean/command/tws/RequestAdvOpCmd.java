/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): a device request about advertising info. */
package com.jieli.bluetooth.bean.command.tws;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.parameter.RequestAdvOpParam;

public class RequestAdvOpCmd extends CommandBase<RequestAdvOpParam, Object> {
    public RequestAdvOpCmd(RequestAdvOpParam param) {
        super(196, param);
    }
}
