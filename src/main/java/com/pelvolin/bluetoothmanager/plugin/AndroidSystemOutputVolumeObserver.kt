/*
 * Reports the media (STREAM_MUSIC) and voice-call (STREAM_VOICE_CALL) volumes as values from 0 to
 * 1, and lets callers set them. start registers a receiver for volume-change broadcasts. On each
 * broadcast both streams are checked, and a callback fires only for a stream whose step differs
 * from the last one recorded. start and both setters force an emit, so listeners get the current
 * value even when it is unchanged. stop unregisters and forgets both steps, so the next start
 * reports afresh.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import kotlin.math.roundToInt

class AndroidSystemOutputVolumeObserver(
  context: Context,
  private val onSystemOutputVolumeChanged: (Double) -> Unit,
  private val onCommunicationVolumeChanged: (Double) -> Unit,
) {
  private val appContext = context.applicationContext
  private val audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

  private var receiver: BroadcastReceiver? = null
  /**
   * Last reported steps; while null, a comparison never matches, so the next check always emits.
   */
  private var lastMediaVolume: Int? = null
  private var lastCommunicationVolume: Int? = null

  companion object {
    private const val VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION"
  }

  private fun currentStep(streamType: Int): Int = audioManager.getStreamVolume(streamType)

  private fun maxVolume(streamType: Int): Int = audioManager.getStreamMaxVolume(streamType)

  /**
   * Returns 0.0 when the stream reports no range; for example, step 5 of max 7 gives about 0.714.
   */
  private fun normalizedVolume(streamType: Int): Double {
    val max = maxVolume(streamType)
    if (max <= 0) {
      return 0.0
    }
    return (currentStep(streamType).toDouble() / max.toDouble()).coerceAtMost(1.0)
  }

  private fun setVolume(streamType: Int, normalizedVolume: Double) {
    val max = maxVolume(streamType)
    if (max <= 0) {
      return
    }

    // Example: 0.3 with max 7 gives 2.1, which rounds to 2; values below 0 clamp to 0 and values
    // above 1 to max.
    val target = ((normalizedVolume.coerceAtMost(1.0) * max.toDouble()).roundToInt())
      .coerceIn(0, max)
    // No flags are passed, so no volume panel or sound is requested.
    audioManager.setStreamVolume(streamType, target, 0)
  }

  private fun emitSystemOutputIfChanged(force: Boolean = false) {
    val newStep = currentStep(AudioManager.STREAM_MUSIC)
    if (!force) {
      if (lastMediaVolume == newStep) {
        return
      }
    }
    // The stored step is the one just compared, while the value sent is read again from the audio
    // manager.
    lastMediaVolume = newStep
    onSystemOutputVolumeChanged(currentSystemOutputVolume())
  }

  private fun emitCommunicationIfChanged(force: Boolean = false) {
    val newStep = currentStep(AudioManager.STREAM_VOICE_CALL)
    if (!force) {
      if (lastCommunicationVolume == newStep) {
        return
      }
    }
    lastCommunicationVolume = newStep
    onCommunicationVolumeChanged(currentCommunicationVolume())
  }

  fun start() {
    if (receiver != null) {
      return
    }

    lastMediaVolume = null
    lastCommunicationVolume = null

    val newReceiver = object : BroadcastReceiver() {
      override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action != VOLUME_CHANGED_ACTION) {
          return
        }
        // Both streams are checked on every broadcast, since the intent's extras are not read to
        // tell which stream changed.
        emitSystemOutputIfChanged()
        emitCommunicationIfChanged()
      }
    }

    val filter = IntentFilter(VOLUME_CHANGED_ACTION)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      appContext.registerReceiver(newReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
    } else {
      @Suppress("UnspecifiedRegisterReceiverFlag")
      appContext.registerReceiver(newReceiver, filter)
    }
    receiver = newReceiver

    // Forced after registering, so listeners receive the starting levels before any broadcast
    // arrives.
    emitSystemOutputIfChanged(force = true)
    emitCommunicationIfChanged(force = true)
  }

  fun stop() {
    val current = receiver ?: return
    receiver = null
    lastMediaVolume = null
    lastCommunicationVolume = null
    // State is cleared first; any error from unregistering is ignored.
    runCatching { appContext.unregisterReceiver(current) }
  }

  fun currentSystemOutputVolume(): Double = normalizedVolume(AudioManager.STREAM_MUSIC)

  fun currentCommunicationVolume(): Double = normalizedVolume(AudioManager.STREAM_VOICE_CALL)

  fun setSystemOutputVolume(normalizedVolume: Double) {
    setVolume(AudioManager.STREAM_MUSIC, normalizedVolume)
    // Forced because the rounded step may equal the old one, yet the caller still expects the
    // resulting level; the later broadcast then matches and is not sent again.
    emitSystemOutputIfChanged(force = true)
  }

  fun setCommunicationVolume(normalizedVolume: Double) {
    setVolume(AudioManager.STREAM_VOICE_CALL, normalizedVolume)
    emitCommunicationIfChanged(force = true)
  }
}
