/*
 * Recognition settings: the subscription key and region, and either one language or several
 * candidate languages to identify. Carried as a list in declaration order.
 */
package com.velvezo.plugins.azurespeech.core

data class AzureSpeechAsrConfig (
  val subscriptionKey: String,
  val region: String,
  val language: String? = null,
  val languages: List<String>? = null
) {
  companion object {
    @Suppress("UNCHECKED_CAST")
    fun fromList(pigeonVar_list: List<Any?>): AzureSpeechAsrConfig {
      return AzureSpeechAsrConfig(pigeonVar_list[0] as String, pigeonVar_list[1] as String,
        pigeonVar_list[2] as String?, pigeonVar_list[3] as List<String>?)
    }
  }
  fun toList(): List<Any?> = listOf(subscriptionKey, region, language, languages)
}
