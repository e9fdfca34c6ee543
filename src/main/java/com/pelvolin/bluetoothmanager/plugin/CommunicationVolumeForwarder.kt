/*
 * Hands each communication volume value to the manager's emitCommunicationVolumeChanged.
 */
package com.pelvolin.bluetoothmanager.plugin

internal class CommunicationVolumeForwarder(
    private val manager: BluetoothManager,
) : Function1<Double, Unit> {
    override fun invoke(volume: Double) {
        manager.emitCommunicationVolumeChanged(volume)
    }
}
