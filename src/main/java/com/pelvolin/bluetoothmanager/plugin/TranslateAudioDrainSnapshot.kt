/*
 * Tracker counters captured for a completion check plus the delay computed for it; isCurrent
 * compares the counters.
 */
package com.pelvolin.bluetoothmanager.plugin

internal data class TranslateAudioDrainSnapshot(
  val generation: Long,
  val request: Long,
  val delayMs: Long,
)
