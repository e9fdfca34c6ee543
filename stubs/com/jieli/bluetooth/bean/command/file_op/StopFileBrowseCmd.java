/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the device's end of a directory read (id 13). */
package com.jieli.bluetooth.bean.command.file_op;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.parameter.StopFileBrowseParam;

public class StopFileBrowseCmd extends CommandBase<StopFileBrowseParam, Object> {
    public StopFileBrowseCmd(StopFileBrowseParam param) {
        super(13, param);
    }
}
