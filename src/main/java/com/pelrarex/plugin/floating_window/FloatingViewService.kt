/*
 * Runs a foreground service that keeps an overlay window on screen. onCreate publishes the
 * instance in the companion object, builds a FloatingWindow whose close event is forwarded to
 * eventSink, and then shows the window. The notification channel is created before the foreground
 * notification is posted. setContent passes text to the window. onDestroy removes the window and
 * clears the shared instance.
 */
package com.pelrarex.plugin.floating_window

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import io.flutter.plugin.common.EventChannel

class FloatingViewService : Service() {

    private lateinit var floatingWindow: FloatingWindow

    companion object {
        /**
         * Set in onCreate and cleared in onDestroy, so it is null whenever the service is not
         * running; the window's close button uses it to stop the service.
         */
        var INSTANCE: FloatingViewService? = null
        /**
         * When this is null, sendEvent drops the event silently.
         */
        var eventSink: EventChannel.EventSink? = null
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
        floatingWindow = FloatingWindow(this) { eventType -> sendEvent(eventType) }
        // The notification built next refers to "FLOAT_CHANNEL", so the channel must already
        // exist.
        createNotificationChannel()
        val notification = createNotification()
        // From API 34 the foreground service type has to be passed explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE)
        } else {
            startForeground(1, notification)
        }
        floatingWindow.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        floatingWindow.hide()
        INSTANCE = null
    }

    private fun sendEvent(eventType: String) {
        eventSink?.success(eventType)
    }

    /**
     * Relies on onCreate having set floatingWindow; calling it earlier throws because the property
     * is lateinit.
     */
    fun setContent(content: String) {
        floatingWindow.updateContent(content)
    }

    private fun createNotification(): Notification {
        val text = "悬浮窗运行中"
        return NotificationCompat.Builder(this, "FLOAT_CHANNEL")
            .setContentTitle(text)
            .setContentText("应用退出后仍显示")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }

    private fun createNotificationChannel() {
        // The id must match the one used in createNotification.
        val channel = NotificationChannel("FLOAT_CHANNEL", "悬浮窗服务", NotificationManager.IMPORTANCE_LOW)
        val manager = getSystemService(NotificationManager::class.java)
        manager?.createNotificationChannel(channel)
    }
}
