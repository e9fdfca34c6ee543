/*
 * Reports the result of a device volume change on the main handler, turning the requested level
 * into a fraction of the maximum.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback

internal class DeviceVolumeChangeCallback(
    private val manager: BluetoothManager,
    private val successCallback: Function1<Double, Unit>,
    private val targetVolume: Int,
    private val maxVol: Int,
    private val errorCallback: Function3<String, String, Any?, Unit>,
) : OnRcspActionCallback<Boolean> {
    override fun onSuccess(device: BluetoothDevice?, data: Boolean?) {
        // If mainHandler is null, neither callback runs.
        manager.mainHandler?.post {
            // For example, a target of 8 with a maximum of 16 reports 0.5.
            successCallback((targetVolume.toDouble() / maxVol.toDouble()))
        }
    }

    override fun onError(device: BluetoothDevice?, error: BaseError?) {
        manager.mainHandler?.post(ObjectPairTask(2, errorCallback, error))
    }

    companion object {
        // The SDK error code is passed as details and may be null.
        @JvmStatic
        fun invokeVolumeError(errorCallback: Function3<String, String, Any?, Unit>, error: BaseError?) =
            errorCallback(
                "SET_VOLUME_FAILED",
                error?.message ?: "Failed to set Jieli device volume",
                error?.code,
            )
    }
}
