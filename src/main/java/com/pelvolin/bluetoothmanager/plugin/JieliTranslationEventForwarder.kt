/*
 * Passes each translation event map, unchanged, to the manager's emitter.
 */
package com.pelvolin.bluetoothmanager.plugin

internal class JieliTranslationEventForwarder(
    private val manager: BluetoothManager,
) : Function1<Map<String, Any?>, Unit> {

    override fun invoke(event: Map<String, Any?>) {
        manager.emitJieliTranslationEvent(event)
    }

}
