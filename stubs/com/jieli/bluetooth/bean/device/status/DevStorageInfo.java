/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the storages a device reports in its storage attribute, one type byte each. */
package com.jieli.bluetooth.bean.device.status;

import com.jieli.filebrowse.bean.SDCardBean;
import java.util.ArrayList;
import java.util.List;

public class DevStorageInfo {
    private final List<SDCardBean> storageStates = new ArrayList<>();

    /** Returns how many storages the data names. */
    public int parseData(byte[] data) {
        storageStates.clear();
        if (data == null) return 0;
        for (byte type : data) {
            SDCardBean bean = new SDCardBean();
            bean.type = type & 0xFF;
            storageStates.add(bean);
        }
        return storageStates.size();
    }

    public List<SDCardBean> getStorageStates() { return storageStates; }
}
