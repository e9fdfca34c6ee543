/*
 * Reports one translation outcome: instance id, numeric status, translated text, optional error,
 * both languages and the source text. toList writes the seven fields in declaration order, and
 * fromList reads indices 0 to 6 back the same way. Reordering a property means changing both
 * methods.
 */
package com.velvezo.plugins.azurespeech.core

// Type de résultat pour la traduction
// Contient le texte traduit, le texte d’origine et les langues source et cible
data class AzureSpeechTranslateResult (
  val instanceId: String,
  val status: Long,
  val translatedText: String,
  val error: String? = null,
  val fromLanguage: String,
  val toLanguage: String,
  val originalText: String
) {
  override fun hashCode(): Int {
    var result = instanceId.hashCode()
    result = 31 * result + status.hashCode()
    result = 31 * result + translatedText.hashCode()
    result = 31 * result + (error?.hashCode() ?: 0)
    result = 31 * result + fromLanguage.hashCode()
    result = 31 * result + toLanguage.hashCode()
    result = 31 * result + originalText.hashCode()
    return result
  }
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): AzureSpeechTranslateResult {
      val instanceId = pigeonVar_list[0] as String
      val status = pigeonVar_list[1] as Long
      val translatedText = pigeonVar_list[2] as String
      // Index 3 is the only nullable slot, so a null in a neighbouring slot such as index 2 throws
      // on its String cast instead.
      val error = pigeonVar_list[3] as String?
      val fromLanguage = pigeonVar_list[4] as String
      val toLanguage = pigeonVar_list[5] as String
      val originalText = pigeonVar_list[6] as String
      // Error is passed fourth by position, and its null default can be skipped only by callers
      // who name the later arguments.
      return AzureSpeechTranslateResult(instanceId, status, translatedText, error, fromLanguage, toLanguage, originalText)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      instanceId,
      status,
      translatedText,
      error,
      fromLanguage,
      toLanguage,
      originalText,
    )
  }
  /**
   * Fields are compared in declaration order and the first mismatch returns false, so two objects
   * are equal only when all seven fields match.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is AzureSpeechTranslateResult) {
      return false
    }
    if (instanceId != other.instanceId) {
      return false
    }
    if (status != other.status) {
      return false
    }
    if (translatedText != other.translatedText) {
      return false
    }
    if (error != other.error) {
      return false
    }
    if (fromLanguage != other.fromLanguage) {
      return false
    }
    if (toLanguage != other.toLanguage) {
      return false
    }
    if (originalText != other.originalText) {
      return false
    }
    return true
  }
}
