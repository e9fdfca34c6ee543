/*
 * Describes one translation request: subscription key, region, source and target languages, the
 * text and an optional endpoint. fromList and toList map these to indices 0 to 5 in declaration
 * order. The two methods, and anything else reading the list, must agree on that order.
 */
package com.velvezo.plugins.azurespeech.core

// Type de configuration pour la traduction
// Définit tous les paramètres nécessaires pour une session de traduction Azure Speech
data class AzureSpeechTranslateConfig (
  val subscriptionKey: String,
  val region: String,
  val fromLanguage: String,
  val toLanguage: String,
  val text: String,
  val endpoint: String? = null
) {
  override fun hashCode(): Int {
    var result = subscriptionKey.hashCode()
    result = 31 * result + region.hashCode()
    result = 31 * result + fromLanguage.hashCode()
    result = 31 * result + toLanguage.hashCode()
    result = 31 * result + text.hashCode()
    result = 31 * result + (endpoint?.hashCode() ?: 0)
    return result
  }
  companion object {
    /**
     * A list shorter than six elements throws IndexOutOfBoundsException. A null in any of the
     * first five slots makes the non-null String cast throw.
     */
    fun fromList(pigeonVar_list: List<Any?>): AzureSpeechTranslateConfig {
      val subscriptionKey = pigeonVar_list[0] as String
      val region = pigeonVar_list[1] as String
      val fromLanguage = pigeonVar_list[2] as String
      val toLanguage = pigeonVar_list[3] as String
      val text = pigeonVar_list[4] as String
      // Only index 5 may be null. The constructor's null default never applies here, because the
      // value is always passed explicitly.
      val endpoint = pigeonVar_list[5] as String?
      return AzureSpeechTranslateConfig(subscriptionKey, region, fromLanguage, toLanguage, text, endpoint)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      subscriptionKey,
      region,
      fromLanguage,
      toLanguage,
      text,
      endpoint,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is AzureSpeechTranslateConfig) {
      return false
    }
    if (subscriptionKey != other.subscriptionKey) {
      return false
    }
    if (region != other.region) {
      return false
    }
    if (fromLanguage != other.fromLanguage) {
      return false
    }
    if (toLanguage != other.toLanguage) {
      return false
    }
    if (text != other.text) {
      return false
    }
    if (endpoint != other.endpoint) {
      return false
    }
    return true
  }
}
