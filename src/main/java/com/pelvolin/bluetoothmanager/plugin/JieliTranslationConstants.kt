/*
 * Shared mode codes and audio-type codes; only AUDIO_TYPE_OPUS gets paced and timed.
 */
package com.pelvolin.bluetoothmanager.plugin

internal object JieliTranslationConstants {
  const val MODE_IDLE = 0
  const val MODE_RECORDING_TRANSLATION = 2
  const val MODE_CALL_TRANSLATION = 3

  const val AUDIO_TYPE_OPUS = 2
  const val AUDIO_TYPE_JLA_V2 = 4
}
