/*
 * Names the two call audio sources, 3 and 4, and tests whether a value is one of them.
 */
package com.pelvolin.bluetoothmanager.plugin

// Jieli call audio sources: uplink and downlink.
internal object JieliCallCodecSource {
    const val UP_LINK = 3
    const val DOWN_LINK = 4

    fun isCallSource(source: Int): Boolean {
        return source == UP_LINK || source == DOWN_LINK
    }
}
