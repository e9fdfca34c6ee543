/*
 * When an RCSP action succeeds, refreshes the shared device info and starts an audition of the
 * first default alarm bell on currentDevice, if there is one; errors are ignored.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.bean.device.DeviceInfo
import com.jieli.bluetooth.bean.device.alarm.AuditionParam
import com.jieli.bluetooth.impl.rcsp.RCSPController
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback
import kotlin.jvm.internal.Ref

internal class AuditionAlarmCallback(
    private val deviceInfoRef: Ref.ObjectRef<DeviceInfo>,
    private val currentDevice: BluetoothDevice,
) : OnRcspActionCallback<Boolean> {
    override fun onSuccess(device: BluetoothDevice?, message: Boolean?) {
        // Writes the controller's latest device info into the shared ObjectRef, so any code
        // holding the same ref sees it too.
        deviceInfoRef.element = RCSPController.getInstance().deviceInfo
        val defaultBells = deviceInfoRef.element?.alarmDefaultBells
        // Without device info or a default bell there is nothing to audition.
        if (defaultBells.isNullOrEmpty()) return

        val auditionParam = AuditionParam().apply {
            type = 0
            dev = 0
            // Only the first default bell is read; its index becomes the cluster.
            cluster = defaultBells[0].index.toInt()
            name = defaultBells[0].name
        }

        // 播放默认闹钟铃声
        RCSPController.getInstance().auditionAlarmBell(currentDevice, auditionParam, null)
    }

    override fun onError(device: BluetoothDevice?, error: BaseError?) {
    }
}
