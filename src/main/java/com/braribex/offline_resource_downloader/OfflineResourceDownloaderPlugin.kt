/*
 * Connects Flutter to WorkManager for background resource downloads. Calls on the method channel
 * enqueue, query, restore and cancel unique work named by task id, and WorkManager state changes
 * are turned into maps and pushed to Dart over the event channel. enqueue packs the caller's
 * arguments into worker input Data, starts a LiveData observer for that task and emits a queued
 * event; the observers then report later states through workInfoToEvent, and they are kept in a
 * map so they can be removed when the engine detaches. Notification taps arrive as activity
 * intents, are parsed into tap events, emitted and held until Dart reads them once. Events
 * produced while Dart has no listener attached are dropped.
 */
package com.braribex.offline_resource_downloader

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.lifecycle.Observer
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

import org.json.JSONObject

class OfflineResourceDownloaderPlugin :
    FlutterPlugin,
    MethodChannel.MethodCallHandler,
    EventChannel.StreamHandler,
    ActivityAware,
    PluginRegistry.NewIntentListener {
    private lateinit var context: Context
    private lateinit var methodChannel: MethodChannel
    private lateinit var eventChannel: EventChannel
    /**
     * Set by onListen and cleared by onCancel or engine detach; while null, emitToSink does
     * nothing with events.
     */
    private var eventSink: EventChannel.EventSink? = null
    /**
     * Used only to move event delivery onto the UI thread; it is null between activity detach and
     * reattach, and emit then calls the sink directly.
     */
    private var activity: Activity? = null
    private var activityBinding: ActivityPluginBinding? = null
    /**
     * Latest notification tap, taken from the launch intent or from onNewIntent;
     * getInitialNotificationTap returns it and then clears it.
     */
    private var initialTap: Map<String, Any?>? = null
    /**
     * Task ids that already have a per-task observer, so enqueuing the same id again does not
     * register a second one.
     */
    private val observedTasks = mutableSetOf<String>()
    /**
     * Keyed by task id, or by "__all__" for the restore observer; holds each LiveData with its
     * observer so the pair can be unregistered later.
     */
    private val observers = mutableMapOf<String, ObservedWork>()

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        methodChannel = MethodChannel(binding.binaryMessenger, CHANNEL_METHODS)
        eventChannel = EventChannel(binding.binaryMessenger, CHANNEL_EVENTS)
        methodChannel.setMethodCallHandler(this)
        eventChannel.setStreamHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        methodChannel.setMethodCallHandler(null)
        eventChannel.setStreamHandler(null)
        // observeForever has no lifecycle owner, so every observer must be removed explicitly;
        // clearing observedTasks lets a later engine observe the same ids again.
        observers.values.forEach { observed -> observed.liveData.removeObserver(observed.observer) }
        observers.clear()
        observedTasks.clear()
        eventSink = null
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        activityBinding = binding
        binding.addOnNewIntentListener(this)
        // The launch intent is parsed only on a full attach; a reattach after a configuration
        // change keeps whatever tap is already pending.
        initialTap = parseNotificationIntent(binding.activity.intent)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activityBinding?.removeOnNewIntentListener(this)
        activityBinding = null
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
        activityBinding = binding
        binding.addOnNewIntentListener(this)
    }

    override fun onDetachedFromActivity() {
        activityBinding?.removeOnNewIntentListener(this)
        activityBinding = null
        activity = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        try {
            when (call.method) {
                "initialize" -> result.success(null)
                "enqueue" -> {
                    // Missing or non-map arguments become an empty map, so requiredString throws,
                    // and the catch below turns that into a Flutter error.
                    val args = call.arguments<Map<String, Any?>>().asMap()
                    val taskId = args.requiredString("taskId")
                    enqueue(args, taskId)
                    result.success(taskId)
                }
                "getTask" -> getTask(call.arguments<Map<String, Any?>>().asMap().requiredString("taskId"), result)
                "restoreActiveTasks" -> {
                    restoreActiveTasks()
                    result.success(null)
                }
                "cancel" -> {
                    val taskId = call.arguments<Map<String, Any?>>().asMap().requiredString("taskId")
                    // Emits canceled at once instead of waiting; the task's observer may emit a
                    // second canceled event when WorkManager reports CANCELLED.
                    WorkManager.getInstance(context).cancelUniqueWork(taskId)
                    emit(
                        mapOf(
                            "taskId" to taskId,
                            "status" to "canceled",
                        ),
                    )
                    result.success(null)
                }
                "getInitialNotificationTap" -> {
                    // Replies with an empty map rather than null when nothing is pending; clearing
                    // afterwards makes each tap readable only once.
                    result.success(initialTap.orEmpty())
                    initialTap = null
                }
                else -> result.notImplemented()
            }
        } catch (error: Exception) {
            // Covers argument and WorkManager failures thrown synchronously; getTask reports its
            // asynchronous failures inside its own listener.
            result.error("offline_downloader_error", error.message ?: error.toString(), null)
        }
    }

    override fun onNewIntent(intent: Intent): Boolean {
        // Intents without the notification flag extra are ignored. False is returned in both
        // cases, so the intent is not marked as handled.
        val tap = parseNotificationIntent(intent) ?: return false
        // Kept as well as emitted, so a later getInitialNotificationTap still returns this tap.
        initialTap = tap
        emit(tap)
        return false
    }

    private fun enqueue(args: Map<String, Any?>, taskId: String) {
        // Headers default to empty and are stored as one JSON string, because Data holds only
        // primitive values and arrays.
        val headers: Map<*, *> = args["headers"] as? Map<*, *> ?: emptyMap<Any?, Any?>()

        val inputData = Data.Builder()
            .putString("taskId", taskId)
            .putString("url", args.requiredString("url"))
            .putString("destinationPath", args.requiredString("destinationPath"))
            .putString("resourceId", args.requiredString("resourceId"))
            .putString("displayName", args.requiredString("displayName"))
            .putString(
                "notificationRoute",
                args["notificationRoute"] as? String ?: "/offline_res_manager",
            )
            .putString("headersJson", JSONObject(headers).toString())
            .putBoolean("allowResume", args["allowResume"] as? Boolean ?: true)
            .apply {
                (args["notificationTitle"] as? String)?.let {
                    putString("notificationTitle", it)
                }
                (args["notificationBody"] as? String)?.let {
                    putString("notificationBody", it)
                }
            }
            .build()

        val request = OneTimeWorkRequestBuilder<OfflineResourceDownloadWorker>()
            .setInputData(inputData)
            .addTag("offline_resource_download")
            .addTag(taskId)
            .build()

        // With REPLACE, enqueuing an id that already has work cancels that work and runs this
        // request under the same unique name.
        WorkManager.getInstance(context).enqueueUniqueWork(taskId, ExistingWorkPolicy.REPLACE, request)
        // For an id that is already observed this returns early, and the existing unique-work
        // observer reports the replacement request.
        observeTask(taskId)
        emit(
            mapOf(
                "taskId" to taskId,
                "resourceId" to args["resourceId"],
                "destinationPath" to args["destinationPath"],
                "notificationRoute" to args["notificationRoute"],
                "status" to "queued",
            ),
        )
    }

    private fun getTask(taskId: String, result: MethodChannel.Result) {
        val future = WorkManager.getInstance(context).getWorkInfosForUniqueWork(taskId)
        // The listener runs on the main executor, so the reply goes back on the main thread; an id
        // with no work yields an empty map.
        future.addListener(
            {
                try {
                    val workInfo = future.get().firstOrNull()
                    result.success(workInfo?.let { workInfoToEvent(taskId, it) } ?: emptyMap<String, Any?>())
                } catch (error: Exception) {
                    result.error("offline_downloader_error", error.message ?: error.toString(), null)
                }
            },
            context.mainExecutor,
        )
    }

    private fun restoreActiveTasks() {
        val key = "__all__"
        // Each update lists all work with the shared tag, finished work included; only enqueued,
        // running or blocked entries are emitted, so one update can send several events.
        val observer = Observer<List<WorkInfo>> { workInfos ->
            workInfos.forEach { workInfo ->
                if (workInfo.state.isActiveDownloadState()) {
                    // Each request is also tagged with its task id.
                    val taskId =
                        workInfo.progress.taskId()
                            ?: workInfo.outputData.taskId()
                            ?: workInfo.tags.firstOrNull { it != "offline_resource_download" }
                            ?: return@forEach
                    emit(workInfoToEvent(taskId, workInfo))
                }
            }
        }
        val liveData = WorkManager.getInstance(context)
            .getWorkInfosByTagLiveData("offline_resource_download")
        liveData.observeForever(observer)
        // Stored under one fixed key rather than a task id, alongside the per-task entries; the
        // observer of an earlier restore is removed, so events are not sent twice.
        observers.put(key, ObservedWork(liveData, observer))?.let { it.liveData.removeObserver(it.observer) }
    }

    private fun observeTask(taskId: String) {
        // Set.add returns false for an id already present, which is what skips a duplicate
        // observer.
        if (!observedTasks.add(taskId)) return
        val observer = Observer<List<WorkInfo>> { workInfos ->
            workInfos.firstOrNull()?.let { workInfo ->
                emit(workInfoToEvent(taskId, workInfo))
            }
        }
        val liveData = WorkManager.getInstance(context).getWorkInfosForUniqueWorkLiveData(taskId)
        liveData.observeForever(observer)
        observers[taskId] = ObservedWork(liveData, observer)
    }

    private fun workInfoToEvent(taskId: String, workInfo: WorkInfo): Map<String, Any?> {
        // SUCCEEDED and FAILED read outputData, since finished work has no progress data; every
        // other state reads the progress data.
        val data = if (workInfo.state == WorkInfo.State.SUCCEEDED || workInfo.state == WorkInfo.State.FAILED) {
            workInfo.outputData
        } else {
            workInfo.progress
        }

        // Missing strings become null and missing longs 0, so queued work with no progress reports
        // downloadedBytes 0 and totalBytes 0.
        return mapOf(
            "taskId" to taskId,
            "resourceId" to data.string("resourceId"),
            "destinationPath" to data.string("destinationPath"),
            "notificationRoute" to data.string("notificationRoute"),
            "downloadedBytes" to data.long("downloadedBytes"),
            "totalBytes" to data.long("totalBytes"),
            "message" to data.string("error"),
            "status" to when (workInfo.state) {
                WorkInfo.State.ENQUEUED -> "queued"
                WorkInfo.State.RUNNING -> "running"
                WorkInfo.State.SUCCEEDED -> "completed"
                WorkInfo.State.FAILED -> "failed"
                WorkInfo.State.CANCELLED -> "canceled"
                WorkInfo.State.BLOCKED -> "queued"
            },
        )
    }

    private fun Data.taskId(): String? = string("taskId")

    private fun Data.string(key: String): String? = getString(key)

    private fun Data.long(key: String): Long = getLong(key, 0L)

    private fun parseNotificationIntent(intent: Intent?): Map<String, Any?>? {
        if (intent == null ||
            !intent.getBooleanExtra("offline_resource_downloader_notification", false)
        ) {
            return null
        }
        return mapOf(
            "taskId" to intent.getStringExtra("taskId").orEmpty(),
            "resourceId" to intent.getStringExtra("resourceId"),
            "notificationRoute" to intent.getStringExtra("notificationRoute"),
            "status" to "notificationTap",
        )
    }

    private fun emit(event: Map<String, Any?>) {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise; with no
        // activity the sink is called on the current thread.
        activity?.runOnUiThread { emitToSink(event) } ?: emitToSink(event)
    }

    private fun emitToSink(event: Map<String, Any?>) {
        eventSink?.success(event)
    }

    private fun WorkInfo.State.isActiveDownloadState(): Boolean {
        // ENQUEUED, RUNNING and BLOCKED count as active; the finished states SUCCEEDED, FAILED and
        // CANCELLED do not.
        return this == WorkInfo.State.ENQUEUED ||
            this == WorkInfo.State.RUNNING ||
            this == WorkInfo.State.BLOCKED
    }

    private fun Map<String, Any?>.requiredString(key: String): String {
        // A value that is present but not a String counts as missing, so the message is the same
        // in both cases.
        return this[key] as? String ?: throw IllegalArgumentException("$key is required")
    }

    private fun Any?.asMap(): Map<String, Any?> {
        // The cast only checks that the value is a Map; its key and value types are not verified.
        @Suppress("UNCHECKED_CAST")
        return this as? Map<String, Any?> ?: emptyMap()
    }

    private companion object {
        const val CHANNEL_METHODS = "offline_resource_downloader/methods"
        const val CHANNEL_EVENTS = "offline_resource_downloader/events"
        const val TAG = "OfflineResDownloader"
    }
}
