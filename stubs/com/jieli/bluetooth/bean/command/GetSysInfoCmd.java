/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): a query for the system-info attributes of one function, selected by a mask. */
package com.jieli.bluetooth.bean.command;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.response.SysInfoResponse;

public class GetSysInfoCmd extends CommandBase<GetSysInfoCmd.Param, SysInfoResponse> {
    public GetSysInfoCmd(Param param) {
        super(7, param);
    }

    public static class Param {
        public final byte function;
        public final int mask;

        public Param(byte function, int mask) {
            this.function = function;
            this.mask = mask;
        }
    }
}
