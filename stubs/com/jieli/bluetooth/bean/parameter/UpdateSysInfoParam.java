/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): system-info attributes the device pushes. */
package com.jieli.bluetooth.bean.parameter;

import com.jieli.bluetooth.bean.base.AttrBean;
import java.util.List;

public class UpdateSysInfoParam {
    private final byte function;
    private final List<AttrBean> attrBeanList;

    public UpdateSysInfoParam(byte function, List<AttrBean> attrBeanList) {
        this.function = function;
        this.attrBeanList = attrBeanList;
    }

    public byte getFunction() { return function; }
    public List<AttrBean> getAttrBeanList() { return attrBeanList; }
}
