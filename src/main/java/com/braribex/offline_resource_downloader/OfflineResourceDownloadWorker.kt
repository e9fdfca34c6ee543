/*
 * Downloads one URL to a file path as a WorkManager coroutine worker that runs in the foreground
 * with a progress notification. doWork reads its settings from input data and writes bytes into a
 * sibling ".part" file, resuming with an HTTP Range request when allowed and when the server
 * answers 206. While reading it publishes byte counts through setProgress and refreshes the
 * notification no more often than PROGRESS_INTERVAL_MS. At the end it moves the part file over the
 * destination and posts a separate completion notification. Input, progress, output and
 * notification intent extras all share the companion's KEY_ constants, so observers read them with
 * the same names.
 */
package com.braribex.offline_resource_downloader

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.io.File
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The context is kept as a property because the notification and PendingIntent helpers need it
 * after construction.
 */
class OfflineResourceDownloadWorker(
    private val context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {
    /**
     * Runs on Dispatchers.IO because HttpURLConnection and file writes block. A missing taskId,
     * url or destinationPath returns failure at once, before any notification is shown.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val taskId = inputData.getString(KEY_TASK_ID) ?: return@withContext Result.failure()
        val url = inputData.getString(KEY_URL) ?: return@withContext Result.failure()
        val destinationPath =
            inputData.getString(KEY_DESTINATION_PATH) ?: return@withContext Result.failure()
        // An absent resourceId becomes an empty string, so it is still written into progress,
        // output and intent extras.
        val resourceId = inputData.getString(KEY_RESOURCE_ID).orEmpty()
        val displayName = inputData.getString(KEY_DISPLAY_NAME) ?: taskId
        val title =
            inputData.getString(KEY_NOTIFICATION_TITLE) ?: "Resource downloading"
        // The body falls back to displayName, which itself falls back to taskId.
        val body = inputData.getString(KEY_NOTIFICATION_BODY) ?: displayName
        val route = inputData.getString(KEY_NOTIFICATION_ROUTE) ?: "/offline_res_manager"
        val allowResume = inputData.getBoolean(KEY_ALLOW_RESUME, true)
        var connection: HttpURLConnection? = null

        try {
            // The channels are ensured before setForeground, because the ongoing notification is
            // built on CHANNEL_ID.
            ensureNotificationChannels()
            setForeground(
                foregroundInfo(
                    taskId = taskId,
                    resourceId = resourceId,
                    title = title,
                    body = body,
                    route = route,
                    progress = 0,
                    indeterminate = true,
                ),
            )
            val destination = File(destinationPath)
            destination.parentFile?.mkdirs()
            // Data is written to a ".part" file first and resumed from its length when allowed.
            val partial = File("$destinationPath.part")
            // For example, a 4000-byte part file with allowResume true gives resumedBytes 4000,
            // and the request asks for bytes=4000-.
            var resumedBytes = if (allowResume && partial.exists()) partial.length() else 0L
            // With resume disabled, any leftover part file is removed, so the download restarts
            // from zero.
            if (!allowResume && partial.exists()) {
                partial.delete()
                resumedBytes = 0L
            }

            connection = openConnection(url, resumedBytes, inputData.getString(KEY_HEADERS_JSON))
            // Reading responseCode sends the request. A server that ignores Range answers 200 with
            // the full body, which would be appended after the old bytes. So the part file is
            // dropped and a plain request is made instead.
            if (resumedBytes > 0 && connection.responseCode != HttpURLConnection.HTTP_PARTIAL) {
                partial.delete()
                resumedBytes = 0L
                connection.disconnect()
                connection = openConnection(url, 0L, inputData.getString(KEY_HEADERS_JSON))
            }

            val status = connection.responseCode
            // Any non-2xx status throws into the catch below, which ends the work as a failure.
            if (status !in 200..299) {
                throw IllegalStateException("HTTP $status")
            }

            // contentLengthLong is -1 when the length is unknown. Clamping it to 0 makes
            // totalBytes 0 mean "unknown" everywhere below.
            val contentLength = connection.contentLengthLong.coerceAtLeast(0L)
            val totalBytes =
                if (connection.responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    resumedBytes + contentLength
                } else {
                    contentLength
                }
            var downloadedBytes = resumedBytes
            // Starting at 0 makes the first chunk read always trigger a progress update.
            var lastProgressAt = 0L
            emitProgress(
                taskId = taskId,
                resourceId = resourceId,
                destinationPath = destinationPath,
                route = route,
                downloadedBytes = downloadedBytes,
                totalBytes = totalBytes,
            )
            connection.inputStream.use { input ->
                RandomAccessFile(partial, "rw").use { output ->
                    output.seek(downloadedBytes)
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        downloadedBytes += read
                        val now = System.currentTimeMillis()
                        // Throttles progress and notification updates to at most one per interval,
                        // so the loop does not flood WorkManager or the notification manager.
                        if (now - lastProgressAt > PROGRESS_INTERVAL_MS) {
                            lastProgressAt = now
                            emitProgress(
                                taskId = taskId,
                                resourceId = resourceId,
                                destinationPath = destinationPath,
                                route = route,
                                downloadedBytes = downloadedBytes,
                                totalBytes = totalBytes,
                            )
                            val progress = progressPercent(downloadedBytes, totalBytes)
                            setForeground(
                                foregroundInfo(
                                    taskId = taskId,
                                    resourceId = resourceId,
                                    title = title,
                                    body = body,
                                    route = route,
                                    progress = progress,
                                    indeterminate = totalBytes <= 0,
                                ),
                            )
                        }
                    }
                }
            }
            connection.disconnect()

            // An existing destination is removed first, so the part file can take its name.
            if (destination.exists()) {
                destination.delete()
            }
            partial.renameTo(destination)
            // The last chunk may have fallen inside the throttle window, so the final counts are
            // published once more here.
            emitProgress(
                taskId = taskId,
                resourceId = resourceId,
                destinationPath = destinationPath,
                route = route,
                downloadedBytes = downloadedBytes,
                totalBytes = totalBytes,
            )
            // The completion notice uses its own channel and id, so it stays separate from the
            // ongoing notification tied to the foreground work.
            showCompletedNotification(
                taskId = taskId,
                resourceId = resourceId,
                title = title,
                body = "Download completed: $displayName",
                route = route,
            )

            // The output repeats the final byte counts, so a caller reading only the result does
            // not need the progress data.
            Result.success(
                workDataOf(
                    KEY_TASK_ID to taskId,
                    KEY_RESOURCE_ID to resourceId,
                    KEY_DESTINATION_PATH to destinationPath,
                    KEY_NOTIFICATION_ROUTE to route,
                    KEY_DOWNLOADED_BYTES to downloadedBytes,
                    KEY_TOTAL_BYTES to totalBytes,
                ),
            )
        } catch (error: Exception) {
            connection?.disconnect()
            // The error text is published as progress and carried by the failure result. The part
            // file is kept, so a later run with resume allowed can continue from its length.
            val failure = workDataOf(
                KEY_TASK_ID to taskId,
                KEY_RESOURCE_ID to resourceId,
                KEY_DESTINATION_PATH to destinationPath,
                KEY_NOTIFICATION_ROUTE to route,
                KEY_ERROR to (error.message ?: error.toString()),
            )
            setProgress(failure)
            Result.failure(failure)
        }
    }

    /**
     * Wraps the shared progress keys, so every progress emission has the same shape.
     */
    private suspend fun emitProgress(
        taskId: String,
        resourceId: String,
        destinationPath: String,
        route: String,
        downloadedBytes: Long,
        totalBytes: Long,
    ) {
        setProgress(
            workDataOf(
                KEY_TASK_ID to taskId,
                KEY_RESOURCE_ID to resourceId,
                KEY_DESTINATION_PATH to destinationPath,
                KEY_NOTIFICATION_ROUTE to route,
                KEY_DOWNLOADED_BYTES to downloadedBytes,
                KEY_TOTAL_BYTES to totalBytes,
            ),
        )
    }

    /**
     * Builds the request without connecting; the request is sent when the caller first reads
     * responseCode.
     */
    private fun openConnection(
        url: String,
        resumedBytes: Long,
        headersJson: String?,
    ): HttpURLConnection {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = CONNECT_TIMEOUT_MS
        connection.readTimeout = READ_TIMEOUT_MS
        connection.instanceFollowRedirects = true
        if (resumedBytes > 0) {
            // An open-ended range asks for everything from the given offset to the end of the
            // resource.
            connection.setRequestProperty("Range", "bytes=$resumedBytes-")
        }
        // Custom headers come from a JSON object, one request property per key with its value read
        // by optString. They are set after Range, so a "Range" key in the JSON replaces the header
        // set above.
        if (!headersJson.isNullOrBlank()) {
            val headers = JSONObject(headersJson)
            headers.keys().forEach { key ->
                connection.setRequestProperty(key, headers.optString(key))
            }
        }
        return connection
    }

    /**
     * Each channel is created only when it does not exist yet, so channels already on the device
     * are left unchanged.
     */
    private fun ensureNotificationChannels() {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    "Offline resource downloads",
                    NotificationManager.IMPORTANCE_LOW,
                ),
            )
        }
        if (notificationManager.getNotificationChannel(COMPLETED_CHANNEL_ID) == null) {
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    COMPLETED_CHANNEL_ID,
                    "Offline resource completed",
                    NotificationManager.IMPORTANCE_HIGH,
                ),
            )
        }
    }

    private fun foregroundInfo(
        taskId: String,
        resourceId: String,
        title: String,
        body: String,
        route: String,
        progress: Int,
        indeterminate: Boolean,
    ): ForegroundInfo {
        // The progress bar uses a maximum of 100, matching the percent from progressPercent.
        val notification =
            NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText(body)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, progress, indeterminate)
                .setContentIntent(contentIntent(taskId, resourceId, route))
                .build()
        // From Android Q the foreground type is given as data sync; older versions use the
        // two-argument constructor.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(
                notificationId(taskId),
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
            )
        } else {
            ForegroundInfo(notificationId(taskId), notification)
        }
    }

    private fun showCompletedNotification(
        taskId: String,
        resourceId: String,
        title: String,
        body: String,
        route: String,
    ) {
        // Auto-cancel, high priority, default sound and vibration, and public visibility make the
        // completion notice alert the user once and disappear when tapped.
        val notification =
            NotificationCompat.Builder(context, COMPLETED_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_STATUS)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(contentIntent(taskId, resourceId, route))
                .build()
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(completedNotificationId(taskId), notification)
    }

    private fun contentIntent(
        taskId: String,
        resourceId: String,
        route: String,
    ): PendingIntent {
        // Falls back to an empty Intent when the package has no launch activity.
        val intent =
            context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra(EXTRA_FROM_NOTIFICATION, true)
        intent.putExtra(KEY_TASK_ID, taskId)
        intent.putExtra(KEY_RESOURCE_ID, resourceId)
        intent.putExtra(KEY_NOTIFICATION_ROUTE, route)
        // The request code comes from taskId, so each task gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes its extras when the completion notice reuses the same
        // code.
        return PendingIntent.getActivity(
            context,
            notificationId(taskId),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    private fun notificationId(taskId: String): Int {
        val hash = taskId.hashCode()
        // abs(Int.MIN_VALUE) stays negative, so that single hash maps to 1; for example, a hash of
        // -5 becomes 5.
        return if (hash == Int.MIN_VALUE) 1 else abs(hash)
    }

    private fun completedNotificationId(taskId: String): Int {
        // The suffix gives the completion notice a different id from the ongoing one for the same
        // task.
        return notificationId("$taskId.completed")
    }

    private fun progressPercent(
        downloadedBytes: Long,
        totalBytes: Long,
    ): Int {
        if (totalBytes <= 0L) return 0
        // For example, 2500 of 10000 bytes gives 25. The clamp keeps the value at or below 100
        // when more bytes arrive than the announced length.
        return ((downloadedBytes * 100L) / totalBytes).coerceIn(0L, 100L).toInt()
    }

    /**
     * These keys name the fields in input, progress and output data and in notification intent
     * extras.
     */
    companion object {
        const val CHANNEL_ID = "offline_resource_downloads"
        const val COMPLETED_CHANNEL_ID = "offline_resource_downloads_completed"
        const val WORK_TAG = "offline_resource_download"
        const val TAG = "OfflineResDownloader"
        const val EXTRA_FROM_NOTIFICATION = "offline_resource_downloader_notification"
        const val KEY_TASK_ID = "taskId"
        const val KEY_URL = "url"
        const val KEY_DESTINATION_PATH = "destinationPath"
        const val KEY_RESOURCE_ID = "resourceId"
        const val KEY_DISPLAY_NAME = "displayName"
        const val KEY_NOTIFICATION_TITLE = "notificationTitle"
        const val KEY_NOTIFICATION_BODY = "notificationBody"
        const val KEY_NOTIFICATION_ROUTE = "notificationRoute"
        const val KEY_HEADERS_JSON = "headersJson"
        const val KEY_ALLOW_RESUME = "allowResume"
        const val KEY_DOWNLOADED_BYTES = "downloadedBytes"
        const val KEY_TOTAL_BYTES = "totalBytes"
        const val KEY_ERROR = "error"

        /**
         * Timeouts are in milliseconds; exceeding them throws and ends in the failure path.
         */
        private const val CONNECT_TIMEOUT_MS = 15_000
        private const val READ_TIMEOUT_MS = 30_000
        private const val PROGRESS_INTERVAL_MS = 500L
    }
}
