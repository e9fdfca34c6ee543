/*
 * Connects a Flutter method channel named audio_opus to four native functions: create, encode,
 * decode and destroy. The handler is registered when the plugin attaches to the engine and cleared
 * when it detaches. Each call is dispatched by method name and the native return value is sent
 * back unchanged.
 */
package com.ixnevex.utils.audio_opus

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class AudioOpusPlugin: FlutterPlugin, MethodCallHandler {
  private lateinit var channel: MethodChannel

  /**
   * Loading happens during class initialization, so the library is present before any external
   * method can run.
   */
  companion object {
    init {
      System.loadLibrary("audio_opus")
    }
  }

  external fun create(sampleRate: Int, channels: Int): Int
  external fun encode(data: ByteArray): ByteArray?
  external fun decode(data: ByteArray): ByteArray?
  external fun destroy()

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "audio_opus")
    channel.setMethodCallHandler(this)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "create" -> {
        // Missing arguments fall back to 16000 Hz and one channel, so a bare create call sets up
        // mono at 16 kHz.
        val sampleRate = call.argument<Int>("sampleRate") ?: 16000
        val channels = call.argument<Int>("channels") ?: 1
        result.success(create(sampleRate, channels))
      }
      "encode" -> {
        val data = call.argument<ByteArray>("data")
        // Missing or null data is reported as INVALID_ARGUMENT. A null from encode is still passed
        // to success, so Dart can receive null.
        if (data != null) {
          result.success(encode(data))
        } else {
          result.error("INVALID_ARGUMENT", "PCM data is null", null)
        }
      }
      "decode" -> {
        val data = call.argument<ByteArray>("data")
        if (data != null) {
          result.success(decode(data))
        } else {
          result.error("INVALID_ARGUMENT", "Opus data is null", null)
        }
      }
      "destroy" -> {
        // destroy has no return value, so the call is acknowledged with a null result.
        destroy()
        result.success(null)
      }
      else -> result.notImplemented()
    }
  }
}
