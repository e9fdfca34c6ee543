/*
 * Keeps the system media volume (STREAM_MUSIC) and a normalized level from 0 to 1 in step, in both
 * directions. start can first write an initial level and then registers a receiver for
 * volume-change broadcasts. syncSystemVolume writes levels that come from the caller.
 * lastMediaVolume holds the last step read or written, so a broadcast whose step matches it is not
 * passed back through onMediaVolumeChanged. stop unregisters the receiver and clears that step.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import kotlin.math.roundToInt

class AndroidDeviceVolumeSync(
  context: Context,
  private val onMediaVolumeChanged: (Double) -> Unit,
) {
  private val appContext = context.applicationContext
  private val audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
  private val mainHandler = Handler(Looper.getMainLooper())
  /**
   * Null before start and after stop; handleMediaVolumeChanged only records a step, without
   * notifying, while this is null.
   */
  private var lastMediaVolume: Int? = null

  private var receiver: BroadcastReceiver? = null

  companion object {
    private const val VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION"
    /** 延后重新读取媒体音量的时长（毫秒）。 */
    private const val REAPPLY_ON_MODE_ENTER_DELAY_MS = 300L

    @JvmStatic fun reapplyFromRunnable(sync: AndroidDeviceVolumeSync) = sync.reapplyOnMainThread()
  }

  private val currentMediaVolume: Int
    get() = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

  private val maxMediaVolume: Int
    get() = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

  /** 延后重新读取系统媒体音量并通知回调（不改系统音量）。 */
  fun reapplyCurrentVolumeToDevice() {
    // Runs on the main looper after the delay; if stop runs first, reapplyOnMainThread sees no
    // receiver and does nothing.
    mainHandler.postDelayed(SwitchedVolumeSyncTask(0, this), REAPPLY_ON_MODE_ENTER_DELAY_MS)
  }

  private fun reapplyOnMainThread() {
    if (receiver == null) {
      return
    }
    val max = maxMediaVolume
    if (max <= 0) {
      return
    }
    val step = currentMediaVolume
    lastMediaVolume = step
    // Unlike handleMediaVolumeChanged, this notifies even when the step is unchanged; for example,
    // step 9 of max 15 sends 0.6.
    val norm = (step.toDouble() / max).coerceAtMost(1.0)
    onMediaVolumeChanged(norm)
  }

  fun start(initialVolume: Double?) {
    if (receiver != null) {
      return
    }

    currentMediaVolume
    maxMediaVolume

    // 仅在明确传入时才写系统媒体音量
    if (initialVolume != null) {
      syncSystemVolume(initialVolume)
    }

    // 记录初始音量作为基准，后续只检测变化
    lastMediaVolume = currentMediaVolume

    val newReceiver = object : BroadcastReceiver() {
      override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action != VOLUME_CHANGED_ACTION) {
          return
        }

        handleMediaVolumeChanged()
      }
    }

    val filter = IntentFilter(VOLUME_CHANGED_ACTION)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      // On Android 13 and later an export flag is passed, and not exported means other apps cannot
      // deliver to this receiver.
      appContext.registerReceiver(newReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
    } else {
      @Suppress("UnspecifiedRegisterReceiverFlag")
      appContext.registerReceiver(newReceiver, filter)
    }
    receiver = newReceiver
  }

  fun stop() {
    // Fields are cleared before unregistering, so a repeated stop returns at once; runCatching
    // swallows any unregister failure.
    val currentReceiver = receiver ?: return
    receiver = null
    lastMediaVolume = null
    runCatching {
      appContext.unregisterReceiver(currentReceiver)
    }
  }

  fun syncSystemVolume(normalizedVolume: Double) {
    val max = maxMediaVolume
    if (max <= 0) {
      return
    }

    // Example: 0.5 with max 15 gives 7.5, which rounds to 8; negative input is clamped up to 0.
    val target = ((normalizedVolume.coerceAtMost(1.0) * max.toDouble()).roundToInt())
      .coerceIn(0, max)
    // Recorded before writing and even when no write is needed, so the broadcast caused by this
    // write matches and is not reported back.
    lastMediaVolume = target

    // 音量未变时不写入
    if (currentMediaVolume == target) {
      return
    }

    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, target, 0)
  }

  private fun handleMediaVolumeChanged() {
    val newStep = currentMediaVolume
    val oldStep = lastMediaVolume
    lastMediaVolume = newStep

    // 避免重复通知
    if (oldStep == null || oldStep == newStep) return

    val max = maxMediaVolume
    if (max <= 0) return

    val normalized = (newStep.toDouble() / max).coerceAtMost(1.0)
    onMediaVolumeChanged(normalized)
  }
}
