/*
 * Merges concurrent initialization requests into one attempt and hands its result to every waiting
 * callback. When already ready, request completes all queued callbacks plus the new one with 0;
 * otherwise it queues the callback and returns an Attempt only to the caller that found nothing
 * starting. complete delivers the result only for the current token, and reset or a ready request
 * bumps the token so an older attempt's complete returns false. Callbacks run after the lock is
 * released.
 */
package com.pelvolin.bluetoothmanager.plugin

class JieliTranslationInitGate {
  data class Attempt(
    internal val token: Long,
  )

  private val lock = Any()
  private val completions = mutableListOf<(Int) -> Unit>()
  private var starting = false
  private var token = 0L

  fun request(
    isReady: Boolean,
    completion: (Int) -> Unit,
  ): Attempt? {
    if (isReady) {
      val pending =
        synchronized(lock) {
          token += 1
          starting = false
          val callbacks = completions.toList() + completion
          completions.clear()
          callbacks
        }
      pending.forEach { callback -> callback(0) }
      return null
    }

    return synchronized(lock) {
      completions.add(completion)
      if (starting) {
        null
      } else {
        starting = true
        token += 1
        Attempt(token)
      }
    }
  }

  fun complete(
    attempt: Attempt,
    result: Int,
  ): Boolean {
    val pending =
      synchronized(lock) {
        if (!starting || attempt.token != token) return false
        starting = false
        val callbacks = completions.toList()
        completions.clear()
        callbacks
      }
    pending.forEach { callback -> callback(result) }
    return true
  }

  fun reset() {
    synchronized(lock) {
      token += 1
      starting = false
      completions.clear()
    }
  }
}
