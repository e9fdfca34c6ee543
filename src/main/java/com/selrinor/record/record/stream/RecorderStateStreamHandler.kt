/*
 * Event stream of a recorder's state ("record", "pause", "stop") and of the errors that end a
 * recording; events are sent from the main thread, as Flutter requires.
 */
package com.selrinor.record.record.stream

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.EventChannel
import task.CallbackRunner

class RecorderStateStreamHandler : EventChannel.StreamHandler {
  private val mainHandler = Handler(Looper.getMainLooper())
  private var eventSink: EventChannel.EventSink? = null

  override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
    eventSink = events
  }

  override fun onCancel(arguments: Any?) {
    eventSink = null
  }

  fun sendStateEvent(state: String) {
    mainHandler.post { eventSink?.success(state) }
  }

  fun sendStateError(error: Exception) {
    mainHandler.post(CallbackRunner(1, this, error))
  }

  companion object {
    @JvmStatic
    fun deliverStateError(handler: RecorderStateStreamHandler, error: Exception) {
      handler.eventSink?.error("record", error.message, null)
    }
  }
}
