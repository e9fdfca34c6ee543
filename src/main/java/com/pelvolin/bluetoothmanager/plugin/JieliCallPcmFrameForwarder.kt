/*
 * Passes each call PCM frame map, unchanged, to the manager's emitter.
 */
package com.pelvolin.bluetoothmanager.plugin

internal class JieliCallPcmFrameForwarder(
    private val manager: BluetoothManager,
) : Function1<Map<String, Any?>, Unit> {

    override fun invoke(frame: Map<String, Any?>) {
        manager.emitJieliCallPcmFrame(frame)
    }

}
