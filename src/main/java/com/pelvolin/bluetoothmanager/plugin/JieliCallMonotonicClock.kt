/*
 * Supplies the current monotonic time in microseconds as a single-method interface.
 */
package com.pelvolin.bluetoothmanager.plugin

internal fun interface JieliCallMonotonicClock {
    fun nowUs(): Long
}
