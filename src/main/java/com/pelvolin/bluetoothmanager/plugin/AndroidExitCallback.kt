/*
 * Receives an exit outcome: idle, or an error code with message.
 */
package com.pelvolin.bluetoothmanager.plugin

interface AndroidExitCallback {
  fun onIdle()
  fun onError(code: Int, message: String)
}
