/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the end of a reconnect. */
package com.jieli.bluetooth.interfaces;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;

public interface OnReconnectHistoryRecordListener {
    void onSuccess(HistoryBluetoothDevice history);

    void onFailed(HistoryBluetoothDevice history, BaseError error);
}
