/*
 * Adapts a JLAudioV2Codec to JlaV2StreamCodec, running decode and encode as separate streams with
 * the same fixed parameters. Each start resets that direction's terminal flag. The shared callback
 * builder uses that flag so that only the first of stop or error ends the stream with one
 * onStopped or onError call. Writes, stops and release forward straight to the codec and return
 * its results.
 */
package com.pelvolin.bluetoothmanager.plugin

import com.jieli.lib.audio.v2.JLAudioV2Codec
import com.jieli.lib.audio.v2.callback.OnStreamStateCallback
import com.jieli.lib.audio.v2.model.CodecParam
import java.util.concurrent.atomic.AtomicBoolean

class AndroidJlaV2StreamCodec(
  private val codec: JLAudioV2Codec = JLAudioV2Codec(),
) : JlaV2StreamCodec {
  /**
   * True once the current decode stream has ended; startDecode sets it back to false.
   */
  private val decodeTerminal = AtomicBoolean(false)
  private val encodeTerminal = AtomicBoolean(false)

  override fun startDecode(
    onData: (ByteArray) -> Unit,
    onStopped: () -> Unit,
    onError: (Int, String) -> Unit,
  ) {
    decodeTerminal.set(false)
    codec.startDecodeStream(
      codecParam(),
      streamCallback(decodeTerminal, onData, onStopped, onError),
    )
  }

  override fun startEncode(
    onStarted: () -> Unit,
    onData: (ByteArray) -> Unit,
    onStopped: () -> Unit,
    onError: (Int, String) -> Unit,
  ) {
    encodeTerminal.set(false)
    codec.startEncodeStream(
      codecParam(),
      streamCallback(encodeTerminal, onData, onStopped, onError, onStarted),
    )
  }

  override fun stopDecode(): Boolean = codec.stopDecodeStream()

  override fun stopEncode(): Boolean = codec.stopEncodeStream()

  override fun writeDecode(bytes: ByteArray): Boolean = codec.writeDecodeData(bytes)

  override fun writeEncode(bytes: ByteArray): Boolean = codec.writeEncodeData(bytes)

  override fun release() {
    codec.release()
  }

  /**
   * A new parameter object is built for every start, with the same values for decode and encode.
   */
  private fun codecParam(): CodecParam =
    CodecParam()
      .setSampleRate(16000)
      .setBitRate(16000)
      .setFrameLenIdx(11)

  private fun streamCallback(
    terminal: AtomicBoolean,
    onData: (ByteArray) -> Unit,
    onStopped: () -> Unit,
    onError: (Int, String) -> Unit,
    onStarted: () -> Unit = {},
  ): OnStreamStateCallback =
    object : OnStreamStateCallback {
      override fun onStart() {
        onStarted()
      }

      override fun onStreamData(data: ByteArray?) {
        // Null chunks are dropped, and each other chunk is passed on as a fresh copy that the
        // receiver owns.
        data?.let { onData(it.copyOf()) }
      }

      override fun onStop(reason: String?) {
        // compareAndSet lets only one terminal event through, even if stop and error race on
        // different threads.
        if (terminal.compareAndSet(false, true)) {
          onStopped()
        }
      }

      override fun onError(code: Int, message: String?) {
        if (!terminal.compareAndSet(false, true)) {
          return
        }
        // 错误码 128 视为正常停止
        if (code == 128) {
          onStopped()
        } else {
          onError(code, message.orEmpty())
        }
      }
    }
}
