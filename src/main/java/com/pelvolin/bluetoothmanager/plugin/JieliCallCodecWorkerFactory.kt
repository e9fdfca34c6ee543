/*
 * Creates a named codec worker; each session asks for four, two per direction.
 */
package com.pelvolin.bluetoothmanager.plugin

internal fun interface JieliCallCodecWorkerFactory {
    fun create(name: String): JieliCallCodecWorker
}
