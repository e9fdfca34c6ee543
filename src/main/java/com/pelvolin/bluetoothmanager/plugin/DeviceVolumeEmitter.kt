/*
 * Lets a volume value be passed as a plain function that forwards it to the manager's
 * volume-changed emitter.
 */
package com.pelvolin.bluetoothmanager.plugin

internal class DeviceVolumeEmitter(private val manager: BluetoothManager) : (Double) -> Unit {
    override fun invoke(volume: Double) = manager.emitDeviceVolumeChanged(volume)
}
