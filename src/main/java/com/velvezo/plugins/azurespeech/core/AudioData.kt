/*
 * A chunk of 16 kHz 16-bit mono PCM written by Flutter to a recognition.
 */
package com.velvezo.plugins.azurespeech.core

class AudioData (val data: ByteArray) {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): AudioData = AudioData(pigeonVar_list[0] as ByteArray)
  }
  fun toList(): List<Any?> = listOf(data)
}
