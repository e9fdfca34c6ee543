/*
 * Runs each posted task at once on the caller's thread until closed, after which post returns
 * false.
 */
package com.pelvolin.bluetoothmanager.plugin

internal class JieliCallImmediateCodecWorker : JieliCallCodecWorker {
    private var closed = false

    override fun post(task: () -> Unit): Boolean {
        if (closed) return false
        task()
        return true
    }

    override fun close() {
        closed = true
    }
}
