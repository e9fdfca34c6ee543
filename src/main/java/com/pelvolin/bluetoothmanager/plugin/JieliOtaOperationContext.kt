/*
 * Identifies one OTA operation and the device it targets.
 */
package com.pelvolin.bluetoothmanager.plugin

internal data class JieliOtaOperationContext(
    val operationId: String,
    val transportAddress: String,
    val stableDeviceIdentity: String,
)
