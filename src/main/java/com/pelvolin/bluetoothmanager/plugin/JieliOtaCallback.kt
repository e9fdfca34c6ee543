/*
 * Turns each upgrade event from the OTA SDK into an operation event built by
 * JieliOtaOperationEventMapper from the shared context, and passes it to
 * manager.sendJieliOtaOperationEvent.
 */
package com.pelvolin.bluetoothmanager.plugin

import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback
import com.jieli.jl_bt_ota.model.base.BaseError

internal class JieliOtaCallback(
    private val manager: BluetoothManager,
    private val context: JieliOtaOperationContext,
) : IUpgradeCallback {
    override fun onCancelOTA() {
        // The second argument is true for the cancelled, failed and completed events, and false
        // for the started, progress and reconnecting events.
        manager.sendJieliOtaOperationEvent(JieliOtaOperationEventMapper.cancelled(context), true)
    }

    /**
     * A null error still gives a failed event, with a null code and a null message.
     */
    override fun onError(error: BaseError?) {
        manager.sendJieliOtaOperationEvent(
            JieliOtaOperationEventMapper.failed(context, error?.code, error?.message),
            true,
        )
    }

    /**
     * The address and the auth flag are dropped, so only a reconnecting event for the same context
     * is sent.
     */
    override fun onNeedReconnect(address: String?, isNeedAuthDevice: Boolean) {
        manager.sendJieliOtaOperationEvent(JieliOtaOperationEventMapper.reconnecting(context), false)
    }

    override fun onProgress(type: Int, progress: Float) {
        manager.sendJieliOtaOperationEvent(JieliOtaOperationEventMapper.progress(context, type, progress), false)
    }

    override fun onStartOTA() {
        manager.sendJieliOtaOperationEvent(JieliOtaOperationEventMapper.started(context), false)
    }

    override fun onStopOTA() {
        manager.sendJieliOtaOperationEvent(JieliOtaOperationEventMapper.completed(context), true)
    }
}
