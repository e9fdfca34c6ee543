/*
 * One recognition outcome sent to Flutter: status 1 for a partial text, 2 for a finished segment
 * or, with isFinal, the end of the recognition. Carried as a list in declaration order.
 */
package com.velvezo.plugins.azurespeech.core

data class AsrResult (
  val instanceId: String,
  val status: Long,
  val text: String,
  val isFinal: Boolean,
  val errorMessage: String? = null,
  val languageCode: String? = null
) {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): AsrResult {
      return AsrResult(pigeonVar_list[0] as String, pigeonVar_list[1] as Long, pigeonVar_list[2] as String,
        pigeonVar_list[3] as Boolean, pigeonVar_list[4] as String?, pigeonVar_list[5] as String?)
    }
  }
  fun toList(): List<Any?> = listOf(instanceId, status, text, isFinal, errorMessage, languageCode)
}
