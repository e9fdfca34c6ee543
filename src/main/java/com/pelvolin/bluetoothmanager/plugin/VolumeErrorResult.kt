/*
 * Adapts a three-argument error callback onto a Flutter method channel result, so code, message
 * and details complete the pending call as an error.
 */
package com.pelvolin.bluetoothmanager.plugin

import io.flutter.plugin.common.MethodChannel

internal class VolumeErrorResult(
    private val result: MethodChannel.Result,
) : Function3<String, String?, Any?, Unit> {

    override fun invoke(
        code: String,
        message: String?,
        details: Any?,
    ) {
        result.error(code, message, details)
    }

}
