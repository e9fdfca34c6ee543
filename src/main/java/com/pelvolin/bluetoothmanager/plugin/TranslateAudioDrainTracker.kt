/*
 * Estimates when written audio will finish playing and issues completion snapshots that go stale
 * on any later write or reset. recordWrite extends the estimated end by each Opus chunk's
 * duration, completionSnapshot returns a delay covering that end plus a tail guard, and isCurrent
 * tells whether nothing has changed since. Each new snapshot also bumps request, which invalidates
 * earlier snapshots.
 */
package com.pelvolin.bluetoothmanager.plugin

internal class TranslateAudioDrainTracker(
  private val minCompletionDelayMs: Long = 120L,
  private val tailGuardMs: Long = 250L,
) {
  private var generation = 0L
  private var request = 0L
  private var estimatedAudioEndMs = 0L
  private var hasCurrentAudioWrites = false

  @Synchronized
  fun recordWrite(
    byteCount: Int,
    audioType: Int,
    nowMs: Long,
  ) {
    generation += 1
    request += 1
    // Only the latest write decides this flag, so a zero-byte write makes completionSnapshot
    // return null.
    hasCurrentAudioWrites = byteCount > 0
    val duration = estimatedDurationMs(byteCount = byteCount, audioType = audioType)
    if (duration <= 0L) {
      estimatedAudioEndMs = maxOf(estimatedAudioEndMs, nowMs)
    } else {
      // A write after the estimated end counts from now, so idle time is not added.
      estimatedAudioEndMs = maxOf(estimatedAudioEndMs, nowMs) + duration
    }
  }

  @Synchronized
  fun completionSnapshot(nowMs: Long): TranslateAudioDrainSnapshot? {
    if (!hasCurrentAudioWrites) return null
    request += 1
    // Example: end 1000, guard 250, now 900 gives max(1250, 1020) = 1250 and a 350 ms delay; at
    // now 1200 it is max(1250, 1320) = 1320 and a 120 ms delay.
    val targetMs = maxOf(estimatedAudioEndMs + tailGuardMs, nowMs + minCompletionDelayMs)
    return TranslateAudioDrainSnapshot(
      generation = generation,
      request = request,
      delayMs = maxOf(minCompletionDelayMs, targetMs - nowMs),
    )
  }

  @Synchronized
  fun isCurrent(snapshot: TranslateAudioDrainSnapshot): Boolean {
    return generation == snapshot.generation && request == snapshot.request
  }

  @Synchronized
  fun reset() {
    generation += 1
    request += 1
    estimatedAudioEndMs = 0L
    hasCurrentAudioWrites = false
  }

  // Opus frames: 40 bytes per 20 ms of audio.
  private fun estimatedDurationMs(
    byteCount: Int,
    audioType: Int,
  ): Long {
    if (audioType != JieliTranslationConstants.AUDIO_TYPE_OPUS || byteCount <= 0) return 0L
    return (((byteCount + 39) / 40) * 20L)
  }
}
