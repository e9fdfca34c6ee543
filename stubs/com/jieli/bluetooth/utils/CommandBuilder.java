/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): command factories. */
package com.jieli.bluetooth.utils;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.GetSysInfoCmd;
import com.jieli.bluetooth.bean.command.custom.CustomCmd;
import com.jieli.bluetooth.bean.parameter.CustomParam;
import com.jieli.filebrowse.bean.PathData;

public class CommandBuilder {
    public static CustomCmd buildCustomCmd(byte[] data) { return new CustomCmd(new CustomParam(data)); }

    /** Function 255 is the public one, whose attributes the mask selects. */
    public static GetSysInfoCmd buildGetPublicSysInfoCmd(int mask) { return new GetSysInfoCmd(new GetSysInfoCmd.Param((byte) 0xFF, mask)); }

    /** Asks the device to list the folder at the path (id 12). */
    public static CommandBase<PathData, Object> buildSendPathDataCmd(PathData pathData) { return new CommandBase<>(12, pathData); }
}
