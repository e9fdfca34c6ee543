/*
 * Bridges Flutter method channels to Android audio: RecordManager owns the plugin lifecycle, and
 * its nested PcmSoundPlugin streams 16-bit PCM to an AudioTrack and switches the audio output
 * route. When the engine attaches, RecordManager creates the permission manager, the recording
 * call handler and the PCM player on the same binary messenger. Activity attach and detach only
 * hand the activity to the permission manager and register it for permission results. Inside
 * PcmSoundPlugin, calls arrive on the main thread. Blocking work runs on a worker HandlerThread,
 * and a dedicated playback thread drains a shared sample queue into the AudioTrack.
 */
package com.selrinor.record

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import com.braribex.iflytek_offline_speech.ExceptionResultRunner
import com.braribex.iflytek_offline_speech.ResultCallbackRunner
import com.selrinor.record.methodcall.MethodCallHandlerImpl
import com.selrinor.record.permission.PermissionManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.HashMap
import java.util.concurrent.LinkedBlockingQueue
import kotlin.math.min

/**
 * Flutter plugin entry point: engine attach and detach create and dispose the channels, while
 * activity attach and detach only move the activity reference into and out of the permission
 * manager.
 */
class RecordManager : FlutterPlugin, ActivityAware {
  private var methodChannel: MethodChannel? = null
  private var callHandler: MethodCallHandlerImpl? = null
  private var pcmSoundPlugin: PcmSoundPlugin? = null
  private var activityBinding: ActivityPluginBinding? = null
  private var permissionManager: PermissionManager? = null

  companion object {
    const val MESSAGES_CHANNEL = "com.selrinor.record/messages"
  }

  /**
   * The permission manager is created before the call handler because the handler takes it as a
   * constructor argument; the activity is supplied to it later, in onAttachedToActivity.
   */
  private fun startPlugin(binding: FlutterPlugin.FlutterPluginBinding) {
    permissionManager = PermissionManager()
    callHandler = MethodCallHandlerImpl(permissionManager!!, binding.binaryMessenger, binding.applicationContext)
    methodChannel = MethodChannel(binding.binaryMessenger, MESSAGES_CHANNEL).also {
      it.setMethodCallHandler(callHandler)
    }
    pcmSoundPlugin = PcmSoundPlugin(binding.applicationContext, binding.binaryMessenger)
  }

  /**
   * The method call handler is unset before dispose so that no incoming message reaches a disposed
   * handler; cleanup then stops the PCM playback thread and the worker.
   */
  private fun stopPlugin() {
    methodChannel?.setMethodCallHandler(null)
    methodChannel = null
    callHandler?.dispose()
    callHandler = null
    pcmSoundPlugin?.cleanup()
    pcmSoundPlugin = null
  }

  /**
   * Does nothing unless the engine is attached, since permissionManager is only created in
   * startPlugin; registering it as a listener routes permission dialog results back to it.
   */
  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activityBinding = binding
    permissionManager?.let {
      it.setActivity(binding.activity)
      activityBinding?.addRequestPermissionsResultListener(it)
    }
  }

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    startPlugin(binding)
  }

  /**
   * Undoes onAttachedToActivity in reverse order so the permission manager never holds a stale
   * activity.
   */
  override fun onDetachedFromActivity() {
    permissionManager?.let {
      it.setActivity(null)
      activityBinding?.removeRequestPermissionsResultListener(it)
    }
    activityBinding = null
  }

  override fun onDetachedFromActivityForConfigChanges() {
    onDetachedFromActivity()
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    stopPlugin()
  }

  /**
   * Reattach is handled as a full detach followed by attach, so the listener is never registered
   * twice.
   */
  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    onDetachedFromActivity()
    onAttachedToActivity(binding)
  }

  enum class LogLevel {
    NONE,
    ERROR,
    STANDARD,
    VERBOSE
  }

  /**
   * Streams PCM audio pushed from Flutter. setup builds the AudioTrack and the playback thread,
   * startplay and stopplay toggle the playing flag, and feed enqueues chunks. The playback thread
   * writes those chunks and calls OnFeedSamples back into Flutter when the backlog runs low.
   */
  class PcmSoundPlugin(private val applicationContext: Context, messenger: BinaryMessenger): MethodChannel
    .MethodCallHandler {
    private val CHANNEL_NAME = "flutter_pcm_sound/methods"
    // Used by split as a byte count: with 16-bit samples, 200 bytes hold 100 mono frames or 50
    // stereo frames.
    private val MAX_FRAMES_PER_BUFFER = 200

    private val mMethodChannel: MethodChannel = MethodChannel(messenger, CHANNEL_NAME)
    // Use a UI thread Handler for platform channel callbacks.
    private val mainThreadHandler = Handler(Looper.getMainLooper())

    // Background worker for potentially long-running/blocking tasks
    private val workerThread = HandlerThread("PcmSoundWorkerThread")
    // Assigned in init only after workerThread.start(), because a HandlerThread has no looper
    // until it has been started.
    private val workerHandler: Handler
    private var isDebug = false
    private var fileOutStream: FileOutputStream? = null

    private var audioManager: AudioManager? = null
    private var useNewApi: Boolean = false

    private var mAudioTrack: AudioTrack? = null
    private var mSampleRate: Int = 0
    private var mNumChannels: Int = 0
    // Measured in frames, not bytes, and compared against mRemainingFrames; setFeedThreshold can
    // change it, and falls back to 8000 when no value is given.
    private var mFeedThreshold = 8000L
    private var mMediaUsage = false

    // Written on the worker by startPlayback, pausePlayback and stopPlayback, and read by the
    // playback loop and by feed on the main thread.
    @Volatile private var playing = false
    // Keeps OnFeedSamples to one call per drain: the playback thread sets it when it notifies, and
    // feed clears it again.
    private var mDidInvokeFeedCallback = false
    // Stop flag for playbackThreadLoop; it must be false before a new playback thread starts, or
    // the loop exits at once.
    @Volatile private var mShouldCleanup = false

    // Producer-consumer queue: feed puts chunks on the main thread and playbackThreadLoop takes
    // them, blocking while the queue is empty.
    private val mSamples = LinkedBlockingQueue<ByteBuffer>()
    private var playbackThread: Thread? = null
    private var mLogLevel: LogLevel = LogLevel.VERBOSE

    // The channel handler is set before the worker starts, so a call arriving in between would
    // post to workerHandler; this is only safe because the whole constructor runs on one thread
    // before any message is handled.
    init {
      mMethodChannel.setMethodCallHandler(this)

      // Start background worker thread
      workerThread.start()
      workerHandler = Handler(workerThread.looper)

      // Initialize AudioManager with the application context
      this.audioManager = applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
    }

    /**
     * Execute a task on the background worker thread and reply on the main (UI) thread.
     */
    private fun executeAsyncTask(task: () -> Any?, result: MethodChannel.Result) {
      // offload to worker handler
      workerHandler.post(PcmSoundStartTask(task, this, result, 1))
    }

    /**
     * Execute a task on the background worker thread and reply with its value on the main (UI) thread.
     */
    private fun executeAsyncTaskWithResult(task: () -> Any?, result: MethodChannel.Result) {
      workerHandler.post(PcmSoundStartTask(task, this, result, 0))
    }

    /**
     * Handle source setting operation
     */
    private fun handleAudioRoute(
      call: MethodCall
    ): Any? {

      // A missing or unmatched source skips every branch, so the call returns false.
      var source: Int? = call.argument<Int?>("source")

      // Aliases: 2 is handled like 1, and 100, 5 and 3 are handled like 0, before the branch is
      // chosen.
      if (source == 2) {
        source = 1
      }
      if (source == 100) {
        source = 0
      }
      if (source == 5) {
        source = 0
      }
      if (source == 3) {
        source = 0
      }
      var routeResult: Any = mapOf<String, Any>()
      var success = false

      when (source) {
        0 -> {

          val maxRetries = 3
          // Retries up to three times, pausing 100 ms between attempts but not after the last one;
          // after a success the 50 ms pause lets the route settle before it is read back.
          for (attempt in 0 until maxRetries) {
            val setResult = setAudioRouteToSpeaker(true)
            success = setResult.first
            routeResult = setResult.second
            if (success) {
              SystemClock.sleep(50) // allow route switch to stabilize
              val routeInfo = getCurrentAudioRoute()
              break
            }
            if (attempt < maxRetries - 1) {
              SystemClock.sleep(100)
            }
          }
          if (!success) {
            val currentRouteInfo = getCurrentAudioRoute()
          }
        }
        1 -> {
          val maxRetries = 3
          for (attempt in 0 until maxRetries) {
            val setResult = setAudioRouteToSpeaker(false)
            success = setResult.first
            routeResult = setResult.second
            if (success) {
              SystemClock.sleep(50)
              val routeInfo = getCurrentAudioRoute()
              break
            }

            if (attempt < maxRetries - 1) {
              SystemClock.sleep(100)
            }
          }
          if (!success) {
            val currentRouteInfo = getCurrentAudioRoute()
          }
        }
        // Unlike -1, this branch picks the API by SDK level alone and ignores useNewApi, so on API
        // 31+ it always clears the communication device.
        4 -> {
          try {
            val sdk = Build.VERSION.SDK_INT
            if (sdk >= Build.VERSION_CODES.S) {
              // Clear the explicitly selected communication device
              audioManager?.clearCommunicationDevice()

              success = true
            } else {
              // Legacy routing for API < 31
              audioManager?.mode = AudioManager.MODE_NORMAL
              audioManager?.isSpeakerphoneOn = false

              success = true
            }
          } catch (ex: Exception) {
            success = false
          }

          SystemClock.sleep(50)
          val routeInfo = getCurrentAudioRoute()
        }
        -1 -> {
          val sdk = Build.VERSION.SDK_INT
          var clearSucceeded = false
          // The communication-device API is used only when the Flutter side has enabled it and the
          // device runs API 31 or later; otherwise the mode and speakerphone flags are reset and
          // read back.
          if (useNewApi && sdk >= Build.VERSION_CODES.S) {
            try {
              audioManager?.clearCommunicationDevice()
              clearSucceeded = true
              success = true
            } catch (ex: Exception) {
              clearSucceeded = false
            }
          } else {
            val am = audioManager
            if (am != null) {
              am.mode = AudioManager.MODE_NORMAL
              am.isSpeakerphoneOn = false
              SystemClock.sleep(50)
              val speakerOn = am.isSpeakerphoneOn
              val mode = am.mode
              // Success on the legacy path means the reset actually took effect: the mode reads
              // back as MODE_NORMAL and the speakerphone reads back as off.
              clearSucceeded = mode == AudioManager.MODE_NORMAL && !speakerOn
              success = clearSucceeded
            }
          }
          SystemClock.sleep(50)
          val cleared = getCurrentAudioRoute()
        }
      }

      logVolumeTrace("source=${source}")

      return success
    }

    // The worker-side bodies of the two executeAsyncTask variants and the static entry points
    // that the dispatcher classes of this package call.
    companion object {
    @JvmStatic
    fun runAsyncTask(task: () -> Any?, plugin: PcmSoundPlugin, result: MethodChannel.Result) {
        try {
          task()
          plugin.mainThreadHandler.post(ResultReplyTask(result, 0))
        } catch (e: IllegalArgumentException) {
          plugin.mainThreadHandler.post(ErrorReplyTask(result, e, 0))
        } catch (e: IllegalStateException) {
          plugin.mainThreadHandler.post(StateErrorReplyTask(result, e, 0))
        } catch (e: Exception) {
          plugin.mainThreadHandler.post(ExceptionResultRunner(result, e, 2))
        }
    }

    @JvmStatic
    fun runAsyncTaskWithResult(task: () -> Any?, plugin: PcmSoundPlugin, result: MethodChannel.Result) {
        try {
          val value = task()
          plugin.mainThreadHandler.post(ResultCallbackRunner(result, value, 1))
        } catch (e: IllegalArgumentException) {
          plugin.mainThreadHandler.post(ErrorReplyTask(result, e, 1))
        } catch (e: IllegalStateException) {
          plugin.mainThreadHandler.post(StateErrorReplyTask(result, e, 1))
        } catch (e: Exception) {
          plugin.mainThreadHandler.post(ExceptionResultRunner(result, e, 3))
        }
    }

    @JvmStatic
    fun handleAudioRoute(call: MethodCall, plugin: PcmSoundPlugin): Any? = plugin.handleAudioRoute(call)

    @JvmStatic
    fun setupSession(call: MethodCall, plugin: PcmSoundPlugin): Any = plugin.setupSession(call)

    @JvmStatic
    fun pausePlayback(plugin: PcmSoundPlugin): Any = plugin.pausePlayback()

    @JvmStatic
    fun startPlayback(plugin: PcmSoundPlugin): Any = plugin.startPlayback()

    @JvmStatic
    fun stopPlayback(plugin: PcmSoundPlugin): Any = plugin.stopPlayback()

    @JvmStatic
    fun notifyFeed(plugin: PcmSoundPlugin) = plugin.invokeFeedCallback()

    @JvmStatic
    fun runPlaybackLoop(plugin: PcmSoundPlugin) = plugin.playbackThreadLoop()

    @JvmStatic
    fun replyTrue(result: MethodChannel.Result) {
      result.success(true)
    }

    // Flutter receives the exception message, or a fixed fallback text when the message is null;
    // the WithResult variants further down produce identical errors.
    @JvmStatic
    fun replyInvalidArgument(result: MethodChannel.Result, e: IllegalArgumentException) {
      result.error("INVALID_ARGUMENT", e.message ?: "Invalid argument", null)
    }

    @JvmStatic
    fun replyStateError(result: MethodChannel.Result, e: IllegalStateException) {
      result.error("STATE_ERROR", e.message ?: "Invalid state", null)
    }

    @JvmStatic
    fun replyAsyncError(result: MethodChannel.Result, e: Exception) {
      result.error("ASYNC_ERROR", e.message ?: "Unknown error", null)
    }

    @JvmStatic
    fun replySuccess(result: MethodChannel.Result, value: Any?) {
      result.success(value)
    }

    @JvmStatic
    fun replyInvalidArgumentWithResult(result: MethodChannel.Result, e: IllegalArgumentException) {
      result.error("INVALID_ARGUMENT", e.message ?: "Invalid argument", null)
    }

    @JvmStatic
    fun replyStateErrorWithResult(result: MethodChannel.Result, e: IllegalStateException) {
      result.error("STATE_ERROR", e.message ?: "Invalid state", null)
    }

    @JvmStatic
    fun replyAsyncErrorWithResult(result: MethodChannel.Result, e: Exception) {
      result.error("ASYNC_ERROR", e.message ?: "Unknown error", null)
    }
    }

    /**
     * Get current audio route information
     */
    private fun getCurrentAudioRoute(): Map<String, Any?> {
      return audioManager?.let { am ->
        if (useNewApi && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
          val communicationDevice = am.communicationDevice
          mapOf(
            "deviceType" to (communicationDevice?.type ?: -1),
            "deviceName" to (communicationDevice?.productName?.toString() ?: "unknown"),
            "isSpeaker" to (communicationDevice?.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER),
            "apiLevel" to "new"
          )
        } else {
          mapOf(
            "isSpeaker" to am.isSpeakerphoneOn,
            "mode" to am.mode,
            "apiLevel" to "legacy"
          )
        }
      } ?: mapOf("error" to "AudioManager is null")
    }

    // Used for clear: unlike pausePlayback, it also drops every queued chunk, so playback does not
    // resume with stale audio.
    private fun stopPlayback() {
      mAudioTrack?.stop()
      playing = false
      mSamples.clear()
    }

    // Setting playing lets the playback loop leave its 10 ms idle sleep and begin taking chunks.
    private fun startPlayback() {
      logVolumeTrace("startplay")
      mAudioTrack?.play()
      playing = true
    }

    // Keeps the queued chunks, so a later startplay continues from where the queue stands.
    private fun pausePlayback() {
      mAudioTrack?.stop()
      playing = false
    }

    /**
     * Setup operation (works on worker).
     */
    private fun setupSession(call: MethodCall) {
      val sampleRate: Int? = call.argument("sample_rate")
      val numChannels: Int? = call.argument("num_channels")
      val source: String? = call.argument("source")
      val mediaUsage: Boolean = call.argument("media_usage") ?: false

      // Validate arguments
      if (sampleRate == null || numChannels == null) {
        throw IllegalArgumentException("sample_rate and num_channels are required.")
      }

      // If already initialized with identical parameters skip reinit
      if (mAudioTrack != null) {
        val unchanged = mSampleRate == sampleRate && mNumChannels == numChannels && mMediaUsage == mediaUsage
        if (unchanged) {
          return
        } else {
          // Parameters changed -> clean up old track
          resetPlaybackSession()
        }
      }
      mSampleRate = sampleRate
      mNumChannels = numChannels
      mMediaUsage = mediaUsage
      // Any channel count other than 2 produces a mono track.
      val channelConfig = if (numChannels == 2) AudioFormat.CHANNEL_OUT_STEREO else AudioFormat.CHANNEL_OUT_MONO

      // getMinBufferSize returns ERROR or ERROR_BAD_VALUE for combinations the device cannot play,
      // which the next check rejects.
      mMinBufferSize = AudioTrack.getMinBufferSize(
          sampleRate,
          channelConfig,
          AudioFormat.ENCODING_PCM_16BIT
      )

      if (mMinBufferSize == AudioTrack.ERROR || mMinBufferSize == AudioTrack.ERROR_BAD_VALUE) {
        throw IllegalStateException("Invalid buffer size.")
      }

      // Choose AudioAttributes usage based on media_usage parameter
      val audioAttributesSource = if (mediaUsage) {
        AudioAttributes.USAGE_MEDIA
      } else {
        AudioAttributes.USAGE_VOICE_COMMUNICATION
      }

      val audioAttributes = AudioAttributes.Builder()
          .setUsage(audioAttributesSource)
          .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
          .build()

      val audioFormat = AudioFormat.Builder()
          .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
          .setSampleRate(sampleRate)
          .setChannelMask(channelConfig)
          .build()

      mAudioTrack = AudioTrack.Builder()
          .setAudioAttributes(audioAttributes)
          .setAudioFormat(audioFormat)
          .setBufferSizeInBytes(mMinBufferSize)
          .setTransferMode(AudioTrack.MODE_STREAM)
          .build()

      // A track that failed to initialize is released at once, leaving mAudioTrack null and
      // mDidSetup false, so feed keeps rejecting calls.
      if (mAudioTrack?.getState() != AudioTrack.STATE_INITIALIZED) {
        mAudioTrack?.release()
        mAudioTrack = null
        throw IllegalStateException("AudioTrack initialization failed.")
      }

      // Initialize session state
      mSamples.clear()
      // Reset here, before the new thread starts, so the loop does not see a stop flag left by
      // resetPlaybackSession, and the first drain can trigger OnFeedSamples.
      mDidInvokeFeedCallback = false
      mShouldCleanup = false

      // Start background playback consumer thread
      val t = Thread(PcmSoundCleanupTask(this, 1), "PCMPlaybackThread")
      // Raises the Java priority; the loop itself then also sets the Android audio thread
      // priority.
      t.priority = Thread.MAX_PRIORITY
      t.start()
      playbackThread = t

      // Create debug file
      if (isDebug) {
        try {
          fileOutStream = FileOutputStream(applicationContext.filesDir.absolutePath + "flutter_pcm_" + System.currentTimeMillis() + ".pcm")
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }

      // Set last, so feed is accepted only once the track and playback thread both exist.
      mDidSetup = true
    }

    // Read by feed on the main thread and cleared by resetPlaybackSession and cleanup.
    private var mDidSetup = false
    private var mMinBufferSize: Int = 0

    // Runs on the main thread through a post, so remaining_frames is counted when the message runs
    // and may already be lower than when the threshold was crossed.
    private fun invokeFeedCallback() {
      val remaining = mRemainingFrames()
      val map: HashMap<String, Any> = HashMap()
      map["remaining_frames"] = remaining
      mMethodChannel.invokeMethod("OnFeedSamples", map)
    }

    // Every failure is swallowed, so reading volumes and modes can never fail a route change or
    // startplay.
    private fun logVolumeTrace(phase: String) {
      try {
        val am = audioManager ?: return

        val voiceVol = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
        val voiceMax = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)

        val musicVol = am.getStreamVolume(AudioManager.STREAM_MUSIC)
        val musicMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

        val mode = am.mode
        val commDevice: Any = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
          val dev = am.communicationDevice
          dev?.type ?: -1
        } else {
          if (am.isSpeakerphoneOn) "speakerphoneOn" else "speakerphoneOff"
        }

      } catch (e: Exception) {
      }
    }

    // 16-bit PCM takes 2 bytes per sample per channel; for example, 800 queued bytes in stereo
    // give 800 / (2 × 2) = 200 frames.
    private fun mRemainingFrames(): Long {
      val bytes = mSamples.sumOf { it.remaining().toLong() }
      return bytes / (mNumChannels * 2)
    }

    // Consumer loop that runs until mShouldCleanup is set; it also releases the AudioTrack itself
    // on exit, which is why the stopping code joins this thread before touching the track.
    private fun playbackThreadLoop() {
      // Set thread priority to audio
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO)
      while (!mShouldCleanup) {
        if (!playing) {
          // idle to avoid busy spinning
          SystemClock.sleep(10)
          continue
        }
        val buf: ByteBuffer
        try {
          // Blocks while the queue is empty; cleanup and resetPlaybackSession interrupt the thread
          // to wake it here.
          buf = mSamples.take()
        } catch (e: InterruptedException) {
          // Allow responsive exit
            Thread.currentThread().interrupt()
            SystemClock.sleep(5)
            continue
        }

        // Copies the remaining bytes out of the chunk, which may be a slice of a larger array from
        // split.
        val local = ByteArray(buf.remaining())
        buf.get(local)
        // In stream mode this write blocks until the track accepts the data, which paces how fast
        // the queue drains.
        mAudioTrack?.write(local, 0, local.size)

        // Debug dump
        if (isDebug) {
          try {
            fileOutStream?.write(local, 0, local.size)
          } catch (e: Exception) {
            e.printStackTrace()
          }
        }
        val remaining = mRemainingFrames()
        // Fires once each time the backlog falls to the threshold or below; later chunks cannot
        // fire it again until feed clears the flag.
        if ((remaining <= mFeedThreshold) && !mDidInvokeFeedCallback) {
          mDidInvokeFeedCallback = true
          // notify Flutter on the main thread
          mainThreadHandler.post(PcmSoundCleanupTask(this, 0))
        }
      }

      // Cleanup
      mAudioTrack?.stop()
      mAudioTrack?.flush()
      mAudioTrack?.release()
      mAudioTrack = null
    }

    // Runs on the worker when setup parameters change. It stops the thread first and only then
    // tears down the track, so the loop is never writing to a released track.
    private fun resetPlaybackSession() {
      // Called on worker when parameters changed
      playing = false
      mDidInvokeFeedCallback = false
      mSamples.clear()
      playbackThread?.let { t ->
        mShouldCleanup = true
        t.interrupt()
        try {
          t.join()
        } catch (e: InterruptedException) {
          Thread.currentThread().interrupt()
        }
        playbackThread = null
      }
      // Each teardown step has its own try so that a failing stop or flush cannot skip release;
      // the track is usually already null, because the joined loop released it.
      try {
        mAudioTrack?.stop()
      } catch (_: Exception) {
      }
      try {
        mAudioTrack?.flush()
      } catch (_: Exception) {
      }
      try {
        mAudioTrack?.release()
      } catch (_: Exception) {
      }
      mAudioTrack = null
      mDidSetup = false
    }

    /**
     * Set audio route to speaker or away from it using appropriate API
     */
    private fun setAudioRouteToSpeaker(enable: Boolean): Pair<Boolean, String> {
      return audioManager?.let { am ->
        if (useNewApi && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
          try {
            // Use new Communication Device APIs (Android 12+)
            val communicationDevices = am.availableCommunicationDevices
            val targetDevice = if (enable) {
              // Find built-in speaker
              communicationDevices.firstOrNull { it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
            } else {
              // Prefer a wired headset/headphones or Bluetooth SCO device, else any non-speaker device.
              communicationDevices.firstOrNull {
                it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                  it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                  it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
              }
                ?: communicationDevices.firstOrNull { it.type != AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
            }

            targetDevice?.let { device ->
              val success = am.setCommunicationDevice(device)
              if (success) {
                val currentDevice = am.communicationDevice
                Pair(true, "device_type=" + (currentDevice?.type ?: -1) +
                  ", device_name=" + (currentDevice?.productName?.toString() ?: "unknown"))
              } else {
                Pair(false, "setCommunicationDevice returned false")
              }
            } ?: Pair(false, "No suitable audio device found")
          } catch (e: Exception) {
            Pair(false, "Exception: ${e.message}")
          }
        } else {
          // Fallback to old API
          try {
            // Speaker on pairs with MODE_IN_COMMUNICATION, and speaker off with MODE_NORMAL.
            am.mode = if (enable) AudioManager.MODE_IN_COMMUNICATION else AudioManager.MODE_NORMAL
            am.isSpeakerphoneOn = enable

            // Verify and allow async propagation
            SystemClock.sleep(50)
            val isSpeakerOn = am.isSpeakerphoneOn
            val currentMode = am.mode
            val modeCorrect = if (enable) currentMode == AudioManager.MODE_IN_COMMUNICATION else currentMode == AudioManager.MODE_NORMAL
            // Both read-backs must match: a speakerphone that switched while the mode did not
            // still counts as failure.
            val success = isSpeakerOn == enable && modeCorrect

            Pair(success, "speaker=" + isSpeakerOn + ", mode=" + currentMode)
          } catch (e: Exception) {
            Pair(false, "Exception: ${e.message}")
          }
        }
      } ?: Pair(false, "AudioManager is null")
    }

    // Split large buffer into sub-buffers of at most maxFrames bytes.
    private fun split(buffer: ByteArray, maxFrames: Int): MutableList<ByteBuffer> {
      val result = mutableListOf<ByteBuffer>()
      var offset = 0
      while (offset < buffer.size) {
        val size = min(buffer.size - offset, maxFrames)
        result.add(ByteBuffer.wrap(buffer, offset, size))
        offset += size
      }
      return result
    }

    // Called synchronously from release and from the plugin's stopPlugin. It joins the playback
    // thread, whose exit releases the track, and then quits the worker, except on release, since the
    // channel still takes calls. mDidSetup is cleared only when a playback thread existed.
    fun cleanup(quitWorker: Boolean = true) {
      // Stop playback thread synchronously
      playbackThread?.let { t ->
        mShouldCleanup = true
        t.interrupt()
        try { t.join() } catch (e: InterruptedException) { Thread.currentThread().interrupt() }
        playbackThread = null
        mDidSetup = false
      }
      // quit the worker thread
      if (quitWorker) try { workerThread.quitSafely() } catch (_: Exception) {}
    }

    // Runs on the main thread. The settings calls and feed and release reply immediately; source,
    // setup, startplay, stopplay and clear are queued on the worker in arrival order and reply
    // later.
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
      try {
        when (call.method) {
          "setLogLevel" -> {
            result.success(true)
            return
          }
          "setUseNewApi" -> {
            val newUseNewApi: Boolean? = call.argument("use_new_api")
            useNewApi = newUseNewApi ?: false
            result.success(true)
            return
          }
          "setFeedThreshold" -> {
            // Numeric in Flutter may be int or double
            val any: Number? = call.argument("feed_threshold")
            mFeedThreshold = any?.toLong() ?: 8000L
            result.success(true)
            return
          }
          "source" -> {
            executeAsyncTaskWithResult(PcmSoundCallFunction(call, this, 0), result)
          }
          "setup" -> {
            executeAsyncTask(PcmSoundCallFunction(call, this, 1), result)
          }
          "feed" -> {
            // Feed requires a completed setup and an active play, checked in that order, and
            // otherwise errors without queueing anything.
            if (!mDidSetup) {
              result.error("Setup", "must call setup first", null)
              return
            }
            if (!playing) {
              result.error("play", "must call play first", null)
              return
            }
            val buffer: ByteArray? = call.argument("buffer")
            if (buffer == null || buffer.isEmpty()) {
              result.error("InvalidArguments", "buffer is required and cannot be empty", null)
              return
            }
            // Break into blocks of at most MAX_FRAMES_PER_BUFFER bytes
            val bufferFrames: MutableList<ByteBuffer> = split(buffer, MAX_FRAMES_PER_BUFFER)
            for (b in bufferFrames) {
              mSamples.put(b)
            }
            // Clearing the flag re-arms OnFeedSamples for the next time the backlog drains to the
            // threshold.
            mDidInvokeFeedCallback = false
            result.success(true)
          }
          "startplay" -> {
            executeAsyncTask(PcmSoundValueFunction(this, 1), result)
          }
          "stopplay" -> {
            executeAsyncTask(PcmSoundValueFunction(this, 0), result)
          }
          "release" -> {
            cleanup(quitWorker = false)
            result.success(true)
          }
          "clear" -> {
            executeAsyncTask(PcmSoundValueFunction(this, 2), result)
          }
          else -> result.notImplemented()
        }
      } catch (e: Exception) {
        // Any exception thrown on the main thread is returned as androidException, with the stack
        // trace as details.
        result.error("androidException", e.toString(), e.stackTraceToString())
      }
    }
  }
}
