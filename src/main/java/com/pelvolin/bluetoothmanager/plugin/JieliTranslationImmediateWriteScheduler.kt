/*
 * Runs every task at once on the caller, ignoring delays, with the clock fixed at zero, so queue
 * drains recurse inline.
 */
package com.pelvolin.bluetoothmanager.plugin

object JieliTranslationImmediateWriteScheduler : JieliTranslationWriteScheduler {
  override fun currentTimeMs(): Long = 0L

  override fun post(task: () -> Unit): Boolean {
    task()
    return true
  }

  override fun postDelayed(delayMs: Long, task: () -> Unit): Boolean {
    task()
    return true
  }
}
