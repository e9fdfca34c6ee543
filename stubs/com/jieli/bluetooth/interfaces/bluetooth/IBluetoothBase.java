/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): what every connection helper has: its options and its end. */
package com.jieli.bluetooth.interfaces.bluetooth;

import com.jieli.bluetooth.bean.BluetoothOption;

public interface IBluetoothBase {
    void setBluetoothOption(BluetoothOption option);

    void destroy();
}
