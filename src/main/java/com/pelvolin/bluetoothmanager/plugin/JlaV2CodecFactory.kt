/*
 * Creates a JlaV2StreamCodec on each call; as a fun interface it can be a lambda.
 */
package com.pelvolin.bluetoothmanager.plugin

internal fun interface JlaV2CodecFactory {
    fun create(): JlaV2StreamCodec
}
