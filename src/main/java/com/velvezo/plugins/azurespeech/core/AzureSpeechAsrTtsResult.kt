/*
 * Carries one ASR plus TTS outcome: an instance id, a numeric status, optional audio bytes, a
 * completion flag and an optional error. It converts to and from a five-element list by position.
 * fromList reads indices 0 to 4 in the same order that toList writes them, so both methods must
 * change together.
 */
package com.velvezo.plugins.azurespeech.core

// Type de résultat pour ASR+TTS
// Encapsule le résultat d’un traitement complet ASR + TTS
data class AzureSpeechAsrTtsResult (
  val instanceId: String,
  val status: Long,
  val audioData: ByteArray? = null,
  val isComplete: Boolean,
  val error: String? = null
) {
  /**
   * The audio term uses contentHashCode, so arrays holding the same bytes hash alike, and a null
   * array adds 0.
   */
  override fun hashCode(): Int {
    var result = instanceId.hashCode()
    result = 31 * result + status.hashCode()
    result = 31 * result + (audioData?.contentHashCode() ?: 0)
    result = 31 * result + isComplete.hashCode()
    result = 31 * result + (error?.hashCode() ?: 0)
    return result
  }
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): AzureSpeechAsrTtsResult {
      val instanceId = pigeonVar_list[0] as String
      val status = pigeonVar_list[1] as Long
      // A null at index 2 stays null, while an element of any other type throws
      // ClassCastException.
      val audioData = pigeonVar_list[2] as ByteArray?
      val isComplete = pigeonVar_list[3] as Boolean
      val error = pigeonVar_list[4] as String?
      return AzureSpeechAsrTtsResult(instanceId, status, audioData, isComplete, error)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      instanceId,
      status,
      audioData,
      isComplete,
      error,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is AzureSpeechAsrTtsResult) {
      return false
    }
    if (instanceId != other.instanceId) {
      return false
    }
    if (status != other.status) {
      return false
    }
    if (!audioData.contentEquals(other.audioData)) {
      return false
    }
    if (isComplete != other.isComplete) {
      return false
    }
    if (error != other.error) {
      return false
    }
    return true
  }
}
