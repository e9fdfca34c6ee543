/*
 * Posts tasks now or after a delay, returning false if refused, and supplies the pacing clock.
 */
package com.pelvolin.bluetoothmanager.plugin

interface JieliTranslationWriteScheduler {
  fun post(task: () -> Unit): Boolean

  fun postDelayed(
    delayMs: Long,
    task: () -> Unit,
  ): Boolean

  fun currentTimeMs(): Long
}
