/*
 * Drives FloatingViewService from Flutter over the "floating_window" method channel: show starts
 * the overlay service (as a foreground service from API 26), hide stops it, and setContent hands
 * the "content" text to the running service. The window's events ("onClose") reach Dart on the
 * "floating_window/events" event channel, whose listener is the service's eventSink.
 */
package com.pelrarex.plugin.floating_window

import android.content.Context
import android.content.Intent
import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class FloatingWindowPlugin : FlutterPlugin, MethodCallHandler, EventChannel.StreamHandler {
  private lateinit var channel: MethodChannel
  private lateinit var eventChannel: EventChannel
  private lateinit var appContext: Context

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    appContext = flutterPluginBinding.applicationContext
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "floating_window")
    channel.setMethodCallHandler(this)
    eventChannel = EventChannel(flutterPluginBinding.binaryMessenger, "floating_window/events")
    eventChannel.setStreamHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    val intent = Intent(appContext, FloatingViewService::class.java)
    when (call.method) {
      "show" -> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          appContext.startForegroundService(intent)
        } else {
          appContext.startService(intent)
        }
        result.success(true)
      }
      "hide" -> {
        appContext.stopService(intent)
        result.success(true)
      }
      "setContent" -> {
        // The service exists only between its onCreate and onDestroy.
        val service = FloatingViewService.INSTANCE
        if (service == null) {
          result.error("STATE_ERROR", "Floating window is not shown", null)
          return
        }
        service.setContent(call.argument<String>("content") ?: "")
        result.success(true)
      }
      else -> result.notImplemented()
    }
  }

  override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
    FloatingViewService.eventSink = events
  }

  override fun onCancel(arguments: Any?) {
    FloatingViewService.eventSink = null
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
    eventChannel.setStreamHandler(null)
    FloatingViewService.eventSink = null
  }
}
