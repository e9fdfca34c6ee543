/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): scan events. */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.base.BaseError;

public interface OnBtDiscoveryListener {
    void onDiscoveryStatusChange(boolean isBle, boolean isStart);

    void onDiscoveryDevice(BluetoothDevice device, BleScanMessage bleMessage);

    void onShowProductDialog(BluetoothDevice device, BleScanMessage bleMessage);

    void onDiscoveryError(BaseError error);
}
