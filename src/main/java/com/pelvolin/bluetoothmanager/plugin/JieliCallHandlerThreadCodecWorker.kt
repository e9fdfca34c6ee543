/*
 * Runs posted codec tasks in order on a dedicated background thread, which starts at construction
 * and stops when the worker is closed.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.os.Handler
import android.os.HandlerThread
import java.util.concurrent.atomic.AtomicBoolean

internal class JieliCallHandlerThreadCodecWorker(name: String) : JieliCallCodecWorker {
    private val thread = HandlerThread(name).apply { start() }
    private val handler = Handler(thread.looper)
    private val closed = AtomicBoolean(false)

    override fun post(task: () -> Unit): Boolean {
        // After close, or once the looper is quitting, post returns false and the task never runs.
        if (closed.get()) return false
        return handler.post(FunctionTask(3, task))
    }

    override fun close() {
        if (closed.compareAndSet(false, true)) {
            thread.quitSafely()
        }
    }

    companion object {
        @JvmStatic fun runTask(task: () -> Unit) = task()
    }
}
