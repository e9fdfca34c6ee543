/*
 * Builds the event map for each phase of an OTA operation. Every map carries the operation id,
 * transport address, stable device identity and phase, and some phases add extra fields.
 */
package com.pelvolin.bluetoothmanager.plugin

internal object JieliOtaOperationEventMapper {
    fun started(context: JieliOtaOperationContext) = event(context, "started")

    fun progress(context: JieliOtaOperationContext, stage: Int, progress: Float) =
        event(context, if (stage > 0) "upgrading" else "transferring").apply {
            put("progress", progress.coerceAtMost(100f))
        }

    fun completed(context: JieliOtaOperationContext) = event(context, "completed")

    fun reconnecting(context: JieliOtaOperationContext) = event(context, "reconnecting")

    fun failed(
        context: JieliOtaOperationContext,
        resultCode: Int?,
        message: String?,
    ) = event(context, "failed").apply {
        // A null result code or message leaves its key out of the map.
        resultCode?.let { put("result_code", it) }
        message?.let { put("message", it) }
    }

    fun cancelled(context: JieliOtaOperationContext) = event(context, "cancelled")

    private fun event(context: JieliOtaOperationContext, phase: String) = hashMapOf<String, Any>(
        "operation_id" to context.operationId,
        "transport_address" to context.transportAddress,
        "stable_device_identity" to context.stableDeviceIdentity,
        "phase" to phase,
    )
}
