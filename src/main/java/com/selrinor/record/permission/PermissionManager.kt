/*
 * Answers whether the app may record audio: at once when RECORD_AUDIO is granted, else after
 * asking the user through the attached activity, whose result RecordManager routes back here.
 */
package com.selrinor.record.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import io.flutter.plugin.common.PluginRegistry

class PermissionManager : PluginRegistry.RequestPermissionsResultListener {
  private var activity: Activity? = null
  private var pendingCallback: ((Boolean) -> Unit)? = null

  companion object {
    const val RECORD_AUDIO_REQUEST_CODE = 1001
  }

  fun setActivity(activity: Activity?) {
    this.activity = activity
  }

  /** Without an activity no one can be asked, so the answer is false. */
  fun hasPermission(callback: (Boolean) -> Unit) {
    val activity = activity ?: return callback(false)
    if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
      return callback(true)
    }
    pendingCallback = callback
    activity.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), RECORD_AUDIO_REQUEST_CODE)
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
    if (requestCode != RECORD_AUDIO_REQUEST_CODE) return false
    pendingCallback?.invoke(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
    pendingCallback = null
    return true
  }
}
