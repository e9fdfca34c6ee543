/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the attributes a device answers a system-info query with. */
package com.jieli.bluetooth.bean.response;

import com.jieli.bluetooth.bean.base.AttrBean;
import java.util.List;

public class SysInfoResponse {
    private final List<AttrBean> attrs;

    public SysInfoResponse(List<AttrBean> attrs) {
        this.attrs = attrs;
    }

    public List<AttrBean> getAttrs() { return attrs; }
}
