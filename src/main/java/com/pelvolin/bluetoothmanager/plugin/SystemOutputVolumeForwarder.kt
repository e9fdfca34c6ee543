/*
 * Hands each system output volume value to the manager's emitSystemOutputVolumeChanged.
 */
package com.pelvolin.bluetoothmanager.plugin

internal class SystemOutputVolumeForwarder(
    private val manager: BluetoothManager,
) : Function1<Double, Unit> {
    override fun invoke(volume: Double) {
        manager.emitSystemOutputVolumeChanged(volume)
    }
}
