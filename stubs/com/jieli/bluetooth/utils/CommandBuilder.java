/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): command factories. */
package com.jieli.bluetooth.utils;

import com.jieli.bluetooth.bean.command.custom.CustomCmd;
import com.jieli.bluetooth.bean.parameter.CustomParam;

public class CommandBuilder {
    public static CustomCmd buildCustomCmd(byte[] data) { return new CustomCmd(new CustomParam(data)); }
}
