/*
 * Schedules write tasks on the manager's worker handler, returning false when that handler is
 * missing or refuses the task.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.os.SystemClock

internal class WorkerHandlerWriteScheduler(
    private val manager: BluetoothManager,
) : JieliTranslationWriteScheduler {

    /**
     * Uses the same uptime clock that Handler.postDelayed measures delays against.
     */
    override fun currentTimeMs(): Long = SystemClock.uptimeMillis()

    override fun post(task: () -> Unit): Boolean {
        val handler = manager.workerHandler ?: return false
        return handler.post(FunctionTask(2, task))
    }

    override fun postDelayed(delayMs: Long, task: () -> Unit): Boolean {
        val handler = manager.workerHandler ?: return false
        return handler.postDelayed(FunctionTask(1, task), delayMs)
    }

    companion object {
        @JvmStatic fun runPostedTask(task: () -> Unit) = task()

        @JvmStatic fun runDelayedTask(task: () -> Unit) = task()
    }
}
