/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the device's end of a lyric transfer (id 16); its status is the reason. */
package com.jieli.bluetooth.bean.command.file_op;

import com.jieli.bluetooth.bean.base.CommandBase;

public class StopLrcGetCmd extends CommandBase<Object, Object> {
    public StopLrcGetCmd(int reason) {
        super(16, null);
        setStatus(reason);
    }
}
