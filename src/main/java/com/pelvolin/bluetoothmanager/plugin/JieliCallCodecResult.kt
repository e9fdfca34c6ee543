/*
 * Status codes returned by the call codec session: zero means accepted and every failure is
 * negative.
 */
package com.pelvolin.bluetoothmanager.plugin

internal object JieliCallCodecResult {
    const val ACCEPTED = 0
    const val STALE_IDENTITY = -2
    const val INVALID_STATE = -3
    const val UNKNOWN_SOURCE = -4
    const val WORKER_REJECTED = -5
    const val INVALID_PAYLOAD = -6
}
