/*
 * Runs offline speech recognition, translation and synthesis through the AIKit AiHelper singleton,
 * passing each call on to one of three ability objects that are registered when the manager is
 * built. initialize reads credentials and paths from a config map, sets the SDK host and work
 * directory, and runs initEntry on one background thread. The auth listener later marks the
 * manager ready. Resource checks look for three required subdirectories under a resolved root and
 * report the result both as a return value and as a "resource" event. Every event reaches
 * emitEvent through the main-thread Handler.
 */
package com.braribex.iflytek_offline_speech

import android.content.Context
import app.callbacks.CallbackRunner
import android.os.Handler
import android.os.Looper
import com.iflytek.aikit.core.AiHelper
import com.iflytek.aikit.core.BaseLibrary
import com.iflytek.aikit.core.CoreListener
import com.iflytek.aikit.core.ErrType
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

class OfflineAeeManager(private val context: Context, private val emitEvent: (Map<String, Any?>) -> Unit) {
  private val mainHandler = Handler(Looper.getMainLooper())
  /**
   * A single thread runs initialize and release work in the order it was queued, so the two never
   * overlap. Being a daemon, it does not keep the process alive.
   */
  private val executor = Executors.newSingleThreadExecutor(OfflineAeeThreadFactory())
  /**
   * Becomes true only through a successful AUTH callback. It is cleared when initialize starts,
   * when initEntry throws, and after engine release.
   */
  private val initializedFlag = AtomicBoolean(false)

  /**
   * These defaults hold until initialize replaces them.
   */
  private var workDir = File(context.filesDir, "iflytek").absolutePath
  private var resourceRoot = workDir
  private var translateResourceDir = File(workDir, "itrans").absolutePath

  private val asrAbility = OfflineAsrAbility(::emitOnMain)
  /**
   * Receives a lambda rather than a string, so the ability reads translateResourceDir when it is
   * called and sees any value initialize set later.
   */
  private val translateAbility = OfflineTranslateAbility(::emitOnMain) { translateResourceDir }
  private val ttsAbility = OfflineTtsAbility(context, ::emitOnMain)

  private val coreListener = object : CoreListener {
    override fun onAuthStateChange(type: ErrType?, errCode: Int) {
      // Only AUTH with code 0 sets the flag. Other types with code 0 still emit "authorized". A
      // nonzero code emits auth_error with progress 0.0 but does not clear an already-set flag.
      if (type == ErrType.AUTH && errCode == 0) {
        initializedFlag.set(true)
      }
      emitOnMain(
        mapOf(
          "event" to "resource",
          "status" to if (errCode == 0) "authorized" else "auth_error",
          "message" to "auth type=$type code=$errCode",
          "progress" to if (errCode == 0) 1.0 else 0.0,
        )
      )
    }
  }

  /**
   * Each ability is registered once per manager, before any initialize call.
   */
  init {
    asrAbility.register()
    translateAbility.register()
    ttsAbility.register()
  }

  fun initialize(config: Map<String, Any?>) {
    val appId = config["appId"] as? String ?: ""
    val apiKey = config["apiKey"] as? String ?: ""
    val apiSecret = config["apiSecret"] as? String ?: ""
    mask(appId)
    mask(apiKey)
    mask(apiSecret)
    mask(config["uid"] as? String ?: "")
    // Throws IllegalArgumentException before any path field changes, so a rejected call leaves the
    // previous directories in place.
    require(appId.isNotBlank() && apiKey.isNotBlank() && apiSecret.isNotBlank()) {
      "appId/apiKey/apiSecret are required"
    }

    // A missing or blank workDir falls back to filesDir/iflytek. resourceRoot follows workDir, so
    // later resource checks without an override look there.
    workDir = (config["workDir"] as? String).takeUnless { it.isNullOrBlank() }
      ?: File(context.filesDir, "iflytek").absolutePath
    resourceRoot = workDir
    // resourceDir is independent of workDir. For example, workDir "/data/x" with no resourceDir
    // gives "/data/x/itrans".
    translateResourceDir = (config["resourceDir"] as? String).takeUnless { it.isNullOrBlank() }
      ?: File(workDir, "itrans").absolutePath
    File(workDir).mkdirs()
    File(translateResourceDir).mkdirs()

    val host = (config["host"] as? String).takeUnless { it.isNullOrBlank() } ?: DEFAULT_HOST
    AiHelper.getInst().setConfig("host", host)
    // Any Number is accepted and truncated, so 600.7 becomes 600. A missing or non-numeric value
    // gives 555.
    val authInterval = (config["authInterval"] as? Number)?.toInt() ?: 555
    describePath(workDir)
    describePath(translateResourceDir)
    describePath(File(workDir, "MultilingualDictation/resource").absolutePath)
    describePath(File(workDir, "xtts30").absolutePath)
    describePath(translateResourceDir)

    val params = BaseLibrary.Params.builder()
      .appId(appId)
      .apiKey(apiKey)
      .apiSecret(apiSecret)
      .customDeviceId(config["uid"] as? String ?: "")
      .workDir(workDir)
      .authInterval(authInterval)
      .build()
    // The listener is registered before initEntry is queued, so it is in place before
    // initialization begins.
    AiHelper.getInst().registerListener(coreListener)
    // Reset before queuing so that isInitialized reports false until this round's auth succeeds.
    initializedFlag.set(false)
    executor.execute { initializeAiHelper(params) }
  }

  fun isInitialized(): Boolean = initializedFlag.get()

  /**
   * The abilities are released on the caller's thread. Engine teardown is queued behind any
   * pending initEntry on the worker.
   */
  fun release() {
    asrAbility.release()
    translateAbility.release()
    ttsAbility.release()
    executor.execute(CallbackRunner(10, this))
  }

  fun asrInit(instanceId: String) = asrAbility.init(instanceId)
  fun asrStart(instanceId: String, config: Map<String, Any?>) = asrAbility.start(instanceId, config)
  fun asrWrite(instanceId: String, pcm: ByteArray) = asrAbility.write(instanceId, pcm)
  fun asrCommit(instanceId: String) = asrAbility.commit(instanceId)
  fun asrStop(instanceId: String) = asrAbility.stop(instanceId)
  fun asrDispose(instanceId: String) = asrAbility.dispose(instanceId)

  fun ttsStart(instanceId: String, config: Map<String, Any?>) = ttsAbility.start(instanceId, config)
  fun ttsStop(instanceId: String) = ttsAbility.stop(instanceId)

  fun translate(instanceId: String, config: Map<String, Any?>) = translateAbility.translate(instanceId, config)

  /**
   * Mode defaults to devExternalPath. The three local modes return checkResources' result
   * directly. backendDownload and unknown modes report every required key as missing.
   */
  fun prepareResources(config: Map<String, Any?>): Map<String, Any?> {
    val mode = (config["mode"] as? String) ?: "devExternalPath"
    resolveResourceRoot(config)
    val event = when (mode) {
      // checkResources emits its own resource event
      "devExternalPath", "systemPreinstalled", "devPrebundled" -> return checkResources(config)
      "backendDownload" -> resourceEvent(
        status = "download_required",
        root = resolveResourceRoot(config),
        message = "backendDownload is reserved; download/unzip should install resources then call checkResources",
        progress = 0.0,
        missing = requiredResourceKeys,
        installed = emptyList(),
      )
      else -> resourceEvent(
        status = "unsupported_mode",
        root = resolveResourceRoot(config),
        message = "unsupported resource mode: $mode",
        progress = 0.0,
        missing = requiredResourceKeys,
        installed = emptyList(),
      )
    }
    // The returned map has no "event" key; only the emitted copy gets one.
    emitOnMain(event + mapOf("event" to "resource"))
    return event
  }

  fun checkResources(config: Map<String, Any?>): Map<String, Any?> {
    val root = resolveResourceRoot(config)
    // Each key is a relative path tested with File(root, key).exists(). For example, if only
    // "itrans" exists, missing is [MultilingualDictation/resource, xtts30], installed is [itrans],
    // status is "missing" and progress is 0.0. Progress is never fractional.
    val missing = requiredResourceKeys.filterNot { File(root, it).exists() }
    val installed = requiredResourceKeys.filter { it !in missing }
    describePath(root)
    val event = resourceEvent(
      status = if (missing.isEmpty()) "ready" else "missing",
      root = root,
      message = if (missing.isEmpty()) "resources ready" else "missing offline resources",
      progress = if (missing.isEmpty()) 1.0 else 0.0,
      missing = missing,
      installed = installed,
    )
    emitOnMain(event + mapOf("event" to "resource"))
    return event
  }

  private fun initializeAiHelper(params: BaseLibrary.Params) {
    try {
      // Success does not set the flag here; that waits for onAuthStateChange. Exceptions are
      // reported as init_error.
      AiHelper.getInst().initEntry(context, params)
    } catch (e: Exception) {
      initializedFlag.set(false)
      emitOnMain(
        mapOf(
          "event" to "resource",
          "status" to "init_error",
          "message" to "AIKit initEntry failed: ${e.message ?: e}",
          "progress" to 0.0,
        )
      )
    }
  }

  private fun releaseEngines() {
    // The three engines are uninitialized before unInit. An exception skips the remaining calls
    // and is swallowed, but finally still clears the flag.
    try {
      AiHelper.getInst().engineUnInit("e0e26945b")
      AiHelper.getInst().engineUnInit("ed4f63e83")
      AiHelper.getInst().engineUnInit("e09712bcb")
      AiHelper.getInst().unInit()
    } catch (e: Exception) {
    } finally {
      initializedFlag.set(false)
    }
  }

  /**
   * Precedence is resourceRoot, then installRoot, then the stored root that tracks workDir. Blank
   * strings count as absent.
   */
  private fun resolveResourceRoot(config: Map<String, Any?>): String {
    return (config["resourceRoot"] as? String).takeUnless { it.isNullOrBlank() }
      ?: (config["installRoot"] as? String).takeUnless { it.isNullOrBlank() }
      ?: resourceRoot
  }

  private fun resourceEvent(
    status: String,
    root: String,
    message: String,
    progress: Double,
    missing: List<String>,
    installed: List<String>,
  ): Map<String, Any?> {
    // The capability lists are fixed and resourceVersion is always null. Only packageKeys varies,
    // holding the keys found installed.
    return mapOf(
      "status" to status,
      "resourceRoot" to root,
      "message" to message,
      "progress" to progress,
      "missingPackageKeys" to missing,
      "capability" to mapOf(
        "resourceVersion" to null,
        "asrLanguageIds" to listOf("0", "20", "21", "22", "23", "24", "25", "26", "27", "28", "30"),
        "translateTypes" to listOf("cnen", "encn"),
        "ttsLanguageIds" to listOf("1", "2", "5", "6", "8", "11", "16", "22", "23", "27", "88", "93", "97"),
        "voices" to listOf(
          "yezi", "catherine", "zhongcun", "miya", "lisa", "aurora",
          "keshu", "christiane", "suparut", "rania", "thuhien", "Pedro", "mohita",
        ),
        "packageKeys" to installed,
      ),
    )
  }

  /**
   * Posting to the main looper delivers events asynchronously on the main thread, including those
   * raised on the worker thread or in listener callbacks.
   */
  private fun emitOnMain(event: Map<String, Any?>) {
    mainHandler.post { emitEvent(event) }
  }

  private fun describePath(path: String): String {
    val file = File(path)
    return "$path exists=${file.exists()} isDir=${file.isDirectory}"
  }

  /**
   * For example, "abcdefgh" becomes "abc***fgh(8)", a value of up to 6 characters becomes
   * "***(n)", and a blank value becomes "<empty>".
   */
  private fun mask(value: String): String {
    if (value.isBlank()) return "<empty>"
    if (value.length <= 6) return "***(${value.length})"
    return "${value.take(3)}***${value.takeLast(3)}(${value.length})"
  }

  private companion object {
    @JvmStatic
    fun newWorkerThread(runnable: Runnable) = Thread(runnable, "IflytekOfflineAee").apply { isDaemon = true }

    @JvmStatic
    fun releaseEngines(manager: OfflineAeeManager) = manager.releaseEngines()

    const val TAG = "OfflineAeeManager"
    const val DEFAULT_HOST = "aee.xf-yun.com"
    /**
     * These paths are relative to the resource root. Their order fixes the order of the missing
     * and installed lists.
     */
    val requiredResourceKeys = listOf(
      "MultilingualDictation/resource",
      "itrans",
      "xtts30",
    )
  }
}
