/*
 * Event stream of a recorder's PCM chunks while it records to a stream; chunks are sent from the
 * main thread, as Flutter requires.
 */
package com.selrinor.record.record.stream

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.EventChannel
import task.CallbackRunner

class RecorderRecordStreamHandler : EventChannel.StreamHandler {
  private val mainHandler = Handler(Looper.getMainLooper())
  private var eventSink: EventChannel.EventSink? = null

  override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
    eventSink = events
  }

  override fun onCancel(arguments: Any?) {
    eventSink = null
  }

  fun sendRecordChunk(chunk: ByteArray) {
    mainHandler.post(CallbackRunner(0, this, chunk))
  }

  companion object {
    @JvmStatic
    fun deliverRecordChunk(handler: RecorderRecordStreamHandler, chunk: ByteArray) {
      handler.eventSink?.success(chunk)
    }
  }
}
