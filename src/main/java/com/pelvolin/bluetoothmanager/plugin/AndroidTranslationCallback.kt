/*
 * Receives mode changes with their audio type, and errors with a code and message.
 */
package com.pelvolin.bluetoothmanager.plugin

interface AndroidTranslationCallback {
  fun onModeChange(mode: Int, audioType: Int)
  fun onError(code: Int, message: String)
}
