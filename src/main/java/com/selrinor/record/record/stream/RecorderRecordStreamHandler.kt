/*
 * Event stream of a recorder's PCM chunks while it records to a stream; chunks are sent from the
 * main thread, as Flutter requires.
 */
package com.selrinor.record.record.stream

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.EventChannel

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
    mainHandler.post { eventSink?.success(chunk) }
  }
}
