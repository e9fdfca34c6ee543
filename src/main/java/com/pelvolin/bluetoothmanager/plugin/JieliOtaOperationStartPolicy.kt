/*
 * Allows an OTA start only on the connected transport that is in use, with no operation already
 * running.
 */
package com.pelvolin.bluetoothmanager.plugin

internal fun canStartJieliOtaOperation(
    isConnected: Boolean,
    usingDeviceAddress: String?,
    transportAddress: String,
    hasActiveOperation: Boolean,
): Boolean = isConnected && usingDeviceAddress == transportAddress && !hasActiveOperation
