/*
 * Runs codec tasks; post reports with a Boolean whether the task was accepted.
 */
package com.pelvolin.bluetoothmanager.plugin

internal interface JieliCallCodecWorker {
    fun post(task: () -> Unit): Boolean

    fun close()
}
