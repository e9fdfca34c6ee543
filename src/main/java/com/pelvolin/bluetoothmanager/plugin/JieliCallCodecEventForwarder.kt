/*
 * Passes each call codec event map, unchanged, to the manager's emitter.
 */
package com.pelvolin.bluetoothmanager.plugin

internal class JieliCallCodecEventForwarder(
    private val manager: BluetoothManager,
) : Function1<Map<String, Any?>, Unit> {

    override fun invoke(event: Map<String, Any?>) {
        manager.emitJieliCallCodecEvent(event)
    }

}
