/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the parameter of a device request about advertising info. */
package com.jieli.bluetooth.bean.parameter;

public class RequestAdvOpParam {
    private int op;

    public int getOp() { return op; }
}
