/*
 * The recorder calls of RecordManager's messages channel. Flutter creates each recorder under an
 * id; it gets two event channels, "com.selrinor.record/events/<id>" for its state and
 * "com.selrinor.record/eventsRecord/<id>" for its PCM chunks when it records to a stream. A
 * recording reads 16-bit PCM from AudioRecord on its own thread and writes it to the given path,
 * raw for the "pcm16bits" encoder and with a RIFF header for "wav".
 */
package com.selrinor.record.methodcall

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.selrinor.record.permission.PermissionManager
import com.selrinor.record.record.stream.RecorderRecordStreamHandler
import com.selrinor.record.record.stream.RecorderStateStreamHandler
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlin.math.log10
import kotlin.math.max

class MethodCallHandlerImpl(
  private val permissionManager: PermissionManager,
  private val messenger: BinaryMessenger,
  private val appContext: Context
) : MethodChannel.MethodCallHandler {
  private val recorders = ConcurrentHashMap<String, Recorder>()

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    if (call.method == "hasPermission") {
      permissionManager.hasPermission { result.success(it) }
      return
    }
    val recorderId = call.argument<String>("recorderId")
      ?: return result.error("INVALID_ARGUMENT", "recorderId is required", null)
    if (call.method == "create") {
      recorders.getOrPut(recorderId) { Recorder(recorderId) }
      return result.success(null)
    }
    val recorder = recorders[recorderId]
      ?: return result.error("STATE_ERROR", "Recorder $recorderId has not been created", null)
    try {
      when (call.method) {
        "start" -> result.success(recorder.start(call, call.argument<String>("path")
          ?: throw IllegalArgumentException("path is required")))
        "startStream" -> result.success(recorder.start(call, null))
        "stop" -> result.success(recorder.stop())
        "cancel" -> result.success(recorder.stop()?.let { File(it).delete() })
        "pause" -> result.success(recorder.pause(true))
        "resume" -> result.success(recorder.pause(false))
        "isRecording" -> result.success(recorder.thread != null)
        "isPaused" -> result.success(recorder.paused)
        "getAmplitude" -> result.success(mapOf("current" to recorder.amplitude, "max" to recorder.maxAmplitude))
        "dispose" -> {
          recorders.remove(recorderId)?.dispose()
          result.success(null)
        }
        else -> result.notImplemented()
      }
    } catch (e: IllegalArgumentException) {
      result.error("INVALID_ARGUMENT", e.message, null)
    } catch (e: IllegalStateException) {
      result.error("STATE_ERROR", e.message, null)
    }
  }

  fun dispose() {
    recorders.values.forEach { it.dispose() }
    recorders.clear()
  }

  inner class Recorder(recorderId: String) {
    private val stateChannel = EventChannel(messenger, "com.selrinor.record/events/$recorderId")
    private val recordChannel = EventChannel(messenger, "com.selrinor.record/eventsRecord/$recorderId")
    private val stateHandler = RecorderStateStreamHandler()
    private val recordHandler = RecorderRecordStreamHandler()
    @Volatile var thread: Thread? = null
    @Volatile var paused = false
    @Volatile private var stopRequested = false
    private var path: String? = null
    // Peak levels in dBFS: -160 is silence, 0 full scale.
    @Volatile var amplitude = -160.0
    @Volatile var maxAmplitude = -160.0

    init {
      stateChannel.setStreamHandler(stateHandler)
      recordChannel.setStreamHandler(recordHandler)
    }

    /** Starts reading the microphone; with no path the chunks go to the record stream. */
    fun start(call: MethodCall, path: String?): String? {
      check(thread == null) { "Recorder is already recording" }
      val encoder = call.argument<String>("encoder") ?: "pcm16bits"
      require(encoder == "pcm16bits" || encoder == "wav") { "Unsupported encoder: $encoder" }
      val sampleRate = call.argument<Int>("sampleRate") ?: 44100
      val numChannels = call.argument<Int>("numChannels") ?: 1
      require(numChannels == 1 || numChannels == 2) { "numChannels must be 1 or 2" }
      val channelMask = if (numChannels == 1) AudioFormat.CHANNEL_IN_MONO else AudioFormat.CHANNEL_IN_STEREO
      val bufferSize = max(AudioRecord.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT), 2048)
      val audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2)
      if (audioRecord.state != AudioRecord.STATE_INITIALIZED) {
        audioRecord.release()
        throw IllegalStateException("AudioRecord could not be initialised")
      }
      val file = path?.let { RandomAccessFile(it, "rw").apply { setLength(0) } }
      if (encoder == "wav") file?.write(ByteArray(44))
      this.path = path
      stopRequested = false
      paused = false
      maxAmplitude = -160.0
      audioRecord.startRecording()
      stateHandler.sendStateEvent("record")
      thread = Thread({ record(audioRecord, file, bufferSize, encoder == "wav", sampleRate, numChannels) }, "Recorder").apply { start() }
      return path
    }

    private fun record(audioRecord: AudioRecord, file: RandomAccessFile?, bufferSize: Int, wav: Boolean, sampleRate: Int, numChannels: Int) {
      val buffer = ByteArray(bufferSize)
      var dataSize = 0L
      try {
        while (!stopRequested) {
          if (paused) {
            Thread.sleep(20)
            continue
          }
          val count = audioRecord.read(buffer, 0, buffer.size)
          if (count < 0) throw IllegalStateException("AudioRecord read failed: $count")
          if (count == 0) continue
          updateAmplitude(buffer, count)
          if (file != null) file.write(buffer, 0, count) else recordHandler.sendRecordChunk(buffer.copyOf(count))
          dataSize += count
        }
        if (wav && file != null) {
          file.seek(0)
          file.write(wavHeader(dataSize, sampleRate, numChannels))
        }
      } catch (e: Exception) {
        stateHandler.sendStateError(e)
      } finally {
        audioRecord.stop()
        audioRecord.release()
        file?.close()
        stateHandler.sendStateEvent("stop")
      }
    }

    private fun updateAmplitude(buffer: ByteArray, count: Int) {
      val samples = ByteBuffer.wrap(buffer, 0, count).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
      var peak = 0
      while (samples.hasRemaining()) peak = max(peak, abs(samples.get().toInt()))
      amplitude = if (peak == 0) -160.0 else 20 * log10(peak / 32768.0)
      maxAmplitude = max(maxAmplitude, amplitude)
    }

    private fun wavHeader(dataSize: Long, sampleRate: Int, numChannels: Int): ByteArray =
      ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt((36 + dataSize).toInt()).put("WAVE".toByteArray())
        .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(numChannels.toShort())
        .putInt(sampleRate).putInt(sampleRate * numChannels * 2).putShort((numChannels * 2).toShort()).putShort(16)
        .put("data".toByteArray()).putInt(dataSize.toInt()).array()

    /** Ends the recording, waits for the file to be complete and returns its path. */
    fun stop(): String? {
      val running = thread ?: return path
      stopRequested = true
      running.join()
      thread = null
      return path
    }

    fun pause(pause: Boolean): Any? {
      if (thread != null && paused != pause) {
        paused = pause
        stateHandler.sendStateEvent(if (pause) "pause" else "record")
      }
      return null
    }

    fun dispose() {
      stop()
      stateChannel.setStreamHandler(null)
      recordChannel.setStreamHandler(null)
    }
  }
}
