/*
 * Turns audio chunks into native writes one at a time on a scheduler, spacing Opus chunks by their
 * estimated playback time. enqueue copies each chunk into a FIFO tagged with the current
 * generation and posts a drain only when none is pending; each drain pops one chunk, writes it if
 * the generation still matches and the session may write, then reschedules itself. reset bumps the
 * generation, empties the queue and clears pacing, so drains posted earlier exit on their first
 * check. A thrown write, a nonzero native code or a refused post resets the queue and reports an
 * error for that session.
 */
package com.pelvolin.bluetoothmanager.plugin

private const val OPUS_BYTES_PER_FRAME = 40
private const val OPUS_FRAME_DURATION_MS = 20L

class JieliTranslationAudioWriteQueue(
  private val native: AndroidTranslationNative,
  private val scheduler: JieliTranslationWriteScheduler,
  private val canWriteSession: (sessionId: String) -> Boolean,
  private val emitError: (sessionId: String, code: String, message: String) -> Unit,
  private val minWriteIntervalMs: Long = 20L,
  private val maxPacingCatchupMs: Long = DEFAULT_MAX_PACING_CATCHUP_MS,
) {
  /**
   * Each chunk keeps the generation it was queued under, and drain skips writing it once a reset
   * has changed the generation.
   */
  data class PendingWrite(
    val generation: Long,
    val sessionId: String,
    val audio: ByteArray,
    val audioType: Int,
    val source: Int?,
  )

  private val pendingWrites = ArrayDeque<PendingWrite>()
  /**
   * True while a drain chain is pending, so enqueue posts at most one new drain until the chain
   * ends on an empty queue.
   */
  private var drainScheduled = false

  // Bumped on every reset so that queued writes and scheduled drains from before it are ignored.
  private var generation = 0L
  /**
   * Time at which the last paced write's audio is expected to finish; null restarts pacing from
   * the current time.
   */
  private var pacedDueMs: Long? = null

  @Synchronized
  fun reset() {
    generation += 1
    pendingWrites.clear()
    drainScheduled = false
    pacedDueMs = null
  }

  fun enqueue(
    sessionId: String,
    audio: ByteArray,
    audioType: Int,
    source: Int?,
  ): Int {
    // Empty audio is neither queued nor scheduled and still returns 0.
    if (audio.isEmpty()) return 0
    val targetGeneration: Long
    val shouldSchedule: Boolean
    // Reading the generation and adding the chunk under one lock tags the chunk with the same
    // generation its drain will check.
    synchronized(this) {
      targetGeneration = generation
      pendingWrites.add(
        PendingWrite(
          generation = targetGeneration,
          sessionId = sessionId,
          audio = audio.copyOf(),
          audioType = audioType,
          source = source,
        ),
      )
      shouldSchedule = !drainScheduled
      if (shouldSchedule) drainScheduled = true
    }
    // A refused post returns -1 and resets, which discards this chunk and everything queued with
    // it; otherwise 0.
    return if (shouldSchedule && !scheduleDrain(delayMs = 0L, targetGeneration = targetGeneration)) {
      reset()
      -1
    } else {
      0
    }
  }

  private fun drain(targetGeneration: Long) {
    val write =
      synchronized(this) {
        // A drain posted before a reset exits here without touching drainScheduled, which now
        // belongs to the new generation.
        if (targetGeneration != generation) return
        pendingWrites.removeFirstOrNull() ?: run {
          drainScheduled = false
          return
        }
      }

    // The generation is checked again because reset can run between the pop and the write; chunks
    // for a session that may not write are skipped without any error.
    val shouldWrite = write.generation == currentGeneration() && canWriteSession(write.sessionId)
    if (shouldWrite) {
      val code =
        try {
          native.write(write.audio, write.audioType, write.source)
        } catch (e: RuntimeException) {
          // The reset drops all remaining chunks; the error is only emitted if the session can
          // still write.
          reset()
          if (canWriteSession(write.sessionId)) {
            emitError(
              write.sessionId,
              "nativeFailure",
              "Android Jieli translation audio write crashed: ${e.message ?: e.javaClass.simpleName}",
            )
          }
          return
        }
      // A nonzero code for a session that can no longer write is neither reported nor reset, and
      // draining continues.
      if (code != 0 && canWriteSession(write.sessionId)) {
        emitError(
          write.sessionId,
          "nativeFailure",
          "Android Jieli translation audio write failed: $code",
        )
        reset()
        return
      }
    }

    val sourceGeneration: Long?
    synchronized(this) {
      // After a write the chain continues even with an empty queue, so the next drain waits out
      // the pacing delay before drainScheduled is cleared; the flag is cleared only if no reset
      // happened meanwhile.
      sourceGeneration = if (generation == targetGeneration && (shouldWrite || pendingWrites.isNotEmpty())) {
        generation
      } else {
        if (generation == targetGeneration) {
          drainScheduled = false
        }
        null
      }
    }
    val drainGeneration =
      sourceGeneration ?: return
    val scheduled =
      scheduleDrain(
        delayMs = if (shouldWrite) pacedDelayMsFor(write.audio.size, write.audioType) else 0L,
        targetGeneration = drainGeneration,
      )
    if (!scheduled) {
      reset()
      if (canWriteSession(write.sessionId)) {
        emitError(
          write.sessionId,
          "nativeFailure",
          "Android Jieli translation audio write scheduler is not available.",
        )
      }
    }
  }

  // Spaces writes by the audio's playback duration; a backlog older than maxPacingCatchupMs restarts from now.
  private fun pacedDelayMsFor(
    byteCount: Int,
    audioType: Int,
  ): Long {
    val intervalMs = writeIntervalMs(byteCount, audioType)
    if (intervalMs <= 0L) {
      synchronized(this) {
        pacedDueMs = null
      }
      return 0L
    }
    val now = scheduler.currentTimeMs()
    synchronized(this) {
      val previousDue = pacedDueMs
      val nextDue =
        if (previousDue == null || now - previousDue > maxPacingCatchupMs) {
          now + intervalMs
        } else {
          previousDue + intervalMs
        }
      pacedDueMs = nextDue
      return maxOf(0L, nextDue - now)
    }
  }

  private fun scheduleDrain(
    delayMs: Long,
    targetGeneration: Long,
  ): Boolean {
    // The task carries the generation so drain can tell whether a reset happened since it was
    // posted.
    val task: () -> Unit = { drain(targetGeneration) }
    return if (delayMs <= 0L) scheduler.post(task) else scheduler.postDelayed(delayMs, task)
  }

  private fun writeIntervalMs(
    byteCount: Int,
    audioType: Int,
  ): Long =
    when (audioType) {
      // Example: 100 bytes is (100 + 39) / 40 = 3 frames, so 60 ms; 30 bytes is 1 frame, 20 ms,
      // never below minWriteIntervalMs.
      JieliTranslationConstants.AUDIO_TYPE_OPUS ->
        maxOf(
          minWriteIntervalMs,
          ((byteCount + OPUS_BYTES_PER_FRAME - 1) / OPUS_BYTES_PER_FRAME) * OPUS_FRAME_DURATION_MS,
        )
      else -> 0L
    }

  /**
   * Read under the lock so drain sees a generation bumped by reset on another thread.
   */
  @Synchronized
  private fun currentGeneration(): Long = generation

  private companion object {
    const val DEFAULT_MAX_PACING_CATCHUP_MS = 200L
  }
}
