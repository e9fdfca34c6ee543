/*
 * Holds an instance id, a numeric status and an optional error. It round-trips them through a
 * three-element list whose indices 0, 1 and 2 follow toList's order.
 */
package com.velvezo.plugins.azurespeech.core

// Type de résultat de base
// Contient les informations de base pour tout résultat Azure Speech
data class AzureSpeechBaseResult (
  val instanceId: String,
  val status: Long,
  val error: String? = null
) {
  /**
   * Each field folds in as 31 times the running value plus its hash. For an instanceId hash of 1,
   * status 2 and a null error, the result is (1*31+2)*31+0 = 1023.
   */
  override fun hashCode(): Int {
    var result = instanceId.hashCode()
    result = 31 * result + status.hashCode()
    result = 31 * result + (error?.hashCode() ?: 0)
    return result
  }
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): AzureSpeechBaseResult {
      val instanceId = pigeonVar_list[0] as String
      val status = pigeonVar_list[1] as Long
      val error = pigeonVar_list[2] as String?
      return AzureSpeechBaseResult(instanceId, status, error)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      instanceId,
      status,
      error,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is AzureSpeechBaseResult) {
      return false
    }
    if (instanceId != other.instanceId) {
      return false
    }
    if (status != other.status) {
      return false
    }
    if (error != other.error) {
      return false
    }
    return true
  }
}
