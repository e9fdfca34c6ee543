/*
 * Routes Flutter method calls to a shared OfflineAeeManager and sends the manager's events back to
 * Dart. Translate calls run on their own background thread, all other manager calls run on a
 * second worker thread, and every reply is posted back to the main looper. Manager events go from
 * the companion to the most recently attached plugin instance. That instance pushes them to the
 * shared EventSink, or falls back to a named method-channel callback. Companion state is shared by
 * every instance in the process and guarded by companionLock; onAttachedToEngine must run first
 * because it creates the threads, handlers and manager.
 */
package com.braribex.iflytek_offline_speech

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class IflytekOfflineSpeechPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
  private lateinit var methodChannel: MethodChannel
  private lateinit var eventChannel: EventChannel
  private lateinit var manager: OfflineAeeManager
  /**
   * Channel replies and sink events are posted here because Flutter channels must be used from the
   * platform (main) thread.
   */
  private val mainHandler = Handler(Looper.getMainLooper())
  /**
   * Tags which instance registered the shared sink, so a detach or cancel from another instance
   * leaves it alone.
   */
  private val pluginInstanceId = System.identityHashCode(this)

  private lateinit var workerThread: HandlerThread
  private lateinit var workerHandler: Handler

  private lateinit var translateThread: HandlerThread
  private lateinit var translateHandler: Handler

  /**
   * Companion fields are static, so all plugin instances, for example one per Flutter engine, see
   * the same manager, active plugin and sink.
   */
  internal companion object {
    val companionLock = Any()

    @Volatile
    var sharedManager: OfflineAeeManager? = null

    @Volatile
    var activePlugin: IflytekOfflineSpeechPlugin? = null

    /** Every attached instance in attach order; guarded by companionLock. */
    val attachedPlugins = mutableListOf<IflytekOfflineSpeechPlugin>()

    @Volatile
    var sharedEventSink: EventChannel.EventSink? = null

    @Volatile
    var sharedEventSinkOwnerId: Int? = null

    const val TAG = "IflytekOfflinePlugin"

    /**
     * Reads activePlugin when each event fires, not when the callback was made, so events reach
     * the newest instance. When no instance is attached, the event is only logged and dropped.
     */
    fun dispatchSharedEvent(event: Map<String, Any?>) {
      val plugin = activePlugin
      if (plugin == null) {
        Log.i(TAG, "companion.dispatchSharedEvent active=null, event=${event["event"]}, status=${event["status"]}")
        return
      }
      plugin.emitEvent(event)
    }

    /** Runs the block on the calling worker and posts its value, or its exception, as the reply. */
    fun runBlockOnHandler(block: () -> Any?, plugin: IflytekOfflineSpeechPlugin, result: MethodChannel.Result) {
      try {
        plugin.mainHandler.post(ResultCallbackRunner(result, block(), 0))
      } catch (e: Exception) {
        plugin.mainHandler.post(ExceptionResultRunner(result, e, 0))
      }
    }

    /** Runs on the main thread: the shared sink first, else the plugin's method channel. */
    fun deliverEvent(plugin: IflytekOfflineSpeechPlugin, event: Map<String, Any?>, callbackMethod: String) {
      val eventSink = sharedEventSink
      if (eventSink != null) {
        try {
          Log.i(TAG, "emitEvent via eventChannel plugin=" + plugin.pluginInstanceId.toString() + " event=" + event["event"] + " status=" + event["status"] + " error=" + event["error"])
          eventSink.success(HashMap<String, Any?>(event))
          return
        } catch (e: Exception) {
          Log.e(TAG, "emitEvent via eventChannel failed: " + e.message, e)
        }
      } else {
        Log.w(TAG, "emitEvent skipped because event channel sink is null plugin=" + plugin.pluginInstanceId.toString())
      }

      Log.i(TAG, "emitEvent fallback to methodChannel $callbackMethod plugin=" + plugin.pluginInstanceId.toString() + " event=" + event["event"] + " status=" + event["status"] + " error=" + event["error"])
      plugin.methodChannel.invokeMethod(callbackMethod, event, object : MethodChannel.Result {
        override fun success(result: Any?) {
          Log.i(TAG, "methodChannel callback $callbackMethod delivered plugin=" + plugin.pluginInstanceId.toString() + " result=" + result)
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
          Log.e(TAG, "methodChannel callback $callbackMethod error plugin=" + plugin.pluginInstanceId.toString() + " code=$errorCode message=$errorMessage details=$errorDetails")
        }

        override fun notImplemented() {
          Log.w(TAG, "methodChannel callback $callbackMethod not implemented plugin=" + plugin.pluginInstanceId.toString())
        }
      })
    }

    @JvmStatic
    fun replySuccess(result: MethodChannel.Result, value: Any?) = result.success(value)

    @JvmStatic
    fun replyError(result: MethodChannel.Result, e: Exception) =
      result.error("iflytek_offline_error", e.message ?: e.toString(), null)

    @JvmStatic
    fun invokePrepareResources(plugin: IflytekOfflineSpeechPlugin, call: MethodCall): Any? =
      plugin.manager.prepareResources(plugin.asMap(call.arguments))

    @JvmStatic
    fun invokeCheckResources(plugin: IflytekOfflineSpeechPlugin, call: MethodCall): Any? =
      plugin.manager.checkResources(plugin.asMap(call.arguments))

    @JvmStatic
    fun invokeInitialize(plugin: IflytekOfflineSpeechPlugin, call: MethodCall): Any? {
      plugin.manager.initialize(plugin.asMap(call.arguments))
      return null
    }

    @JvmStatic
    fun invokeTtsStart(plugin: IflytekOfflineSpeechPlugin, call: MethodCall): Any? {
      plugin.manager.ttsStart(plugin.requiredString(call, "instanceId"), plugin.asMap(call.argument("config")))
      return null
    }

    @JvmStatic
    fun invokeTtsStop(plugin: IflytekOfflineSpeechPlugin, call: MethodCall): Any? {
      plugin.manager.ttsStop(plugin.requiredString(call, "instanceId"))
      return null
    }

    @JvmStatic
    fun invokeAsrInit(plugin: IflytekOfflineSpeechPlugin, call: MethodCall): Any? {
      plugin.manager.asrInit(plugin.requiredString(call, "instanceId"))
      return null
    }

    @JvmStatic
    fun invokeAsrStart(plugin: IflytekOfflineSpeechPlugin, call: MethodCall): Any? {
      plugin.manager.asrStart(plugin.requiredString(call, "instanceId"), plugin.asMap(call.argument("config")))
      return null
    }

    // A missing "pcm" argument is passed on as an empty array rather than failing.
    @JvmStatic
    fun invokeAsrWrite(plugin: IflytekOfflineSpeechPlugin, call: MethodCall): Any? =
      plugin.manager.asrWrite(plugin.requiredString(call, "instanceId"), call.argument<ByteArray>("pcm") ?: ByteArray(0))

    @JvmStatic
    fun invokeAsrCommit(plugin: IflytekOfflineSpeechPlugin, call: MethodCall): Any? =
      plugin.manager.asrCommit(plugin.requiredString(call, "instanceId"))

    @JvmStatic
    fun invokeAsrStop(plugin: IflytekOfflineSpeechPlugin, call: MethodCall): Any? {
      plugin.manager.asrStop(plugin.requiredString(call, "instanceId"))
      return null
    }

    @JvmStatic
    fun invokeAsrDispose(plugin: IflytekOfflineSpeechPlugin, call: MethodCall): Any? {
      plugin.manager.asrDispose(plugin.requiredString(call, "instanceId"))
      return null
    }

    @JvmStatic
    fun invokeTranslate(plugin: IflytekOfflineSpeechPlugin, call: MethodCall): Any? =
      plugin.manager.translate(plugin.requiredString(call, "instanceId"), plugin.asMap(call.argument("config")))

    const val CHANNEL_METHODS = "iflytek_offline_speech/methods"
    const val CHANNEL_EVENTS = "iflytek_offline_speech/events"
  }

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    val context = binding.applicationContext
    Log.i(TAG, "onAttachedToEngine context=${context.packageName}")
    // Two threads keep a slow translate from queuing behind ASR/TTS work, and the reverse. Calls
    // on the same thread run in the order received.
    workerThread = HandlerThread("IflytekOfflineSpeechWorker").apply {
      start()
    }
    workerHandler = Handler(workerThread.looper)
    translateThread = HandlerThread("IflytekOfflineSpeechTranslateWorker").apply {
      start()
    }
    translateHandler = Handler(translateThread.looper)
    synchronized(companionLock) {
      activePlugin = this
      attachedPlugins.add(this)
      // The callback goes through the companion rather than capturing this instance, so it stays
      // usable after this instance detaches.
      manager = sharedManager ?: OfflineAeeManager(context) { event ->
        dispatchSharedEvent(event)
      }.also {
        sharedManager = it
      }
    }

    methodChannel = MethodChannel(binding.binaryMessenger, CHANNEL_METHODS)
    eventChannel = EventChannel(binding.binaryMessenger, CHANNEL_EVENTS)
    methodChannel.setMethodCallHandler(this)
    eventChannel.setStreamHandler(this)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    methodChannel.setMethodCallHandler(null)
    eventChannel.setStreamHandler(null)
    synchronized(companionLock) {
      // A later attach may already have replaced activePlugin; only if it is still this instance
      // does it pass to the newest instance that stays attached, or to null.
      attachedPlugins.remove(this)
      if (activePlugin === this) {
        activePlugin = attachedPlugins.lastOrNull()
      }
      // 仅当销毁的是当前 sink 所属的插件实例时才清理
      if (sharedEventSinkOwnerId == pluginInstanceId) {
        sharedEventSink = null
        sharedEventSinkOwnerId = null
      }
    }
    // quitSafely lets messages already due finish, then stops the looper.
    if (::workerThread.isInitialized) {
      workerThread.quitSafely()
    }
    if (::translateThread.isInitialized) {
      translateThread.quitSafely()
    }
  }

  /**
   * Every branch except isInitialized and the unknown-method case replies later from a background
   * thread. Branches that end in null reply success(null).
   */
  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    when (call.method) {
      "prepareResources" -> runOnWorker(result, SpeechCallInvoker(this, call, 9))
      "checkResources" -> runOnWorker(result, SpeechCallInvoker(this, call, 10))
      "initialize" -> runOnWorker(result, SpeechCallInvoker(this, call, 5))
      "ttsStart" -> runOnWorker(result, SpeechCallInvoker(this, call, 7))
      "ttsStop" -> runOnWorker(result, SpeechCallInvoker(this, call, 8))
      "asrInit" -> runOnWorker(result, SpeechCallInvoker(this, call, 11))
      "asrStart" -> runOnWorker(result, SpeechCallInvoker(this, call, 0))
      "asrWrite" -> runOnWorker(result, SpeechCallInvoker(this, call, 1))
      "asrCommit" -> runOnWorker(result, SpeechCallInvoker(this, call, 2))
      "asrStop" -> runOnWorker(result, SpeechCallInvoker(this, call, 3))
      "asrDispose" -> runOnWorker(result, SpeechCallInvoker(this, call, 4))
      "translate" -> runOnTranslateWorker(result, SpeechCallInvoker(this, call, 6))
      "isInitialized" -> result.success(manager.isInitialized())
      "release" -> runOnWorker(result) {
        manager.release()
        null
      }
      else -> result.notImplemented()
    }
  }

  /**
   * Only Exception is caught. This includes the IllegalArgumentException from requiredString,
   * which reaches Dart as code "iflytek_offline_error" with the exception message, or toString()
   * when there is no message.
   */
  private fun runOnWorker(result: MethodChannel.Result, block: () -> Any?) {
    workerHandler.post { runBlockOnHandler(block, this, result) }
  }

  /**
   * Same reply handling as runOnWorker, but queued on the translate thread.
   */
  private fun runOnTranslateWorker(result: MethodChannel.Result, block: () -> Any?) {
    translateHandler.post { runBlockOnHandler(block, this, result) }
  }

  /**
   * The last listener wins: it replaces the sink and owner even if another instance registered
   * them.
   */
  override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
    synchronized(companionLock) {
      sharedEventSink = events
      sharedEventSinkOwnerId = pluginInstanceId
    }
    Log.i(TAG, "onListen success sink attached: " + System.identityHashCode(events).toString() + " args=" + arguments)
  }

  /**
   * Only the owning instance can clear the sink; a cancel from any other instance is logged and
   * ignored.
   */
  override fun onCancel(arguments: Any?) {
    synchronized(companionLock) {
      // 仅当取消的是当前 sink 所属的插件实例时才清理
      if (sharedEventSinkOwnerId == pluginInstanceId) {
        Log.i(TAG, "event channel onCancel plugin=" + pluginInstanceId.toString() + " args=" + arguments)
        sharedEventSink = null
        sharedEventSinkOwnerId = null
      } else {
        val msg = "event channel onCancel plugin=" + pluginInstanceId.toString() + " args=" +
          arguments + " ignored, shared owner=" + sharedEventSinkOwnerId.toString()
        Log.i(TAG, msg)
      }
    }
  }

  /**
   * The callback name is resolved on the calling thread, but the sink is read on the main thread
   * at delivery time. If the sink exists and success() does not throw, delivery stops there.
   * Otherwise the event is sent through this instance's methodChannel, and its outcome is only
   * logged. The event is copied into a HashMap before it is handed to the sink.
   */
  private fun emitEvent(event: Map<String, Any?>) {
    val callbackMethod = resolveCallbackMethod(event)
    mainHandler.post { deliverEvent(this, event, callbackMethod) }
  }

  /**
   * Example: event "asr" with error "timeout" gives onRtAsrError, while an error that is missing,
   * blank or not a String gives onRtAsrResult. "resource" ignores error, and any other event name
   * gives onOfflineEvent.
   */
  private fun resolveCallbackMethod(event: Map<String, Any?>): String {
    val error = event["error"] as? String
    val statusIsError = !error.isNullOrBlank()
    return when (event["event"]) {
      "asr" -> if (statusIsError) "onRtAsrError" else "onRtAsrResult"
      "translate" -> if (statusIsError) "onTranslateError" else "onTranslateResult"
      "tts" -> if (statusIsError) "onTTSError" else "onTTSResult"
      "resource" -> "onResourceEvent"
      else -> "onOfflineEvent"
    }
  }

  /**
   * The exception thrown for a missing or null key is turned into a Dart error by the runner.
   */
  private fun requiredString(call: MethodCall, key: String): String {
    return call.argument<String>(key)
      ?: throw IllegalArgumentException("$key is required")
  }

  /**
   * A null or non-Map value becomes an empty map. Any Map passes the cast, because its key and
   * value types are not checked at runtime.
   */
  private fun asMap(value: Any?): Map<String, Any?> {
    return (value as? Map<String, Any?>) ?: emptyMap()
  }

}
