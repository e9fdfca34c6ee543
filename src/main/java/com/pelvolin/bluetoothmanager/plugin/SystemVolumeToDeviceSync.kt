/*
 * Hands each volume value to the manager's syncDeviceVolumeFromSystem.
 */
package com.pelvolin.bluetoothmanager.plugin

internal class SystemVolumeToDeviceSync(
    private val manager: BluetoothManager,
) : Function1<Double, Unit> {
    override fun invoke(volume: Double) {
        manager.syncDeviceVolumeFromSystem(volume)
    }
}
