/*
 * Synthesis settings: the subscription key and region, the voice name (vcn) and, for a plain
 * start, the text to speak. Carried as a list in declaration order.
 */
package com.velvezo.plugins.azurespeech.core

data class AzureSpeechTtsConfig (
  val subscriptionKey: String,
  val region: String,
  val vcn: String,
  val text: String? = null
) {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): AzureSpeechTtsConfig {
      return AzureSpeechTtsConfig(pigeonVar_list[0] as String, pigeonVar_list[1] as String,
        pigeonVar_list[2] as String, pigeonVar_list[3] as String?)
    }
  }
  fun toList(): List<Any?> = listOf(subscriptionKey, region, vcn, text)
}
