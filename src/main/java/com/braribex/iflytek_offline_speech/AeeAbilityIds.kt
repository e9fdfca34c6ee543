package com.braribex.iflytek_offline_speech

/** Ability ID constants for the iFlytek AIKit SDK. */
object AeeAbilityIds {
    /** Offline translation ability ID. */
    const val TRANSLATE = "ed4f63e83"

    /** ASR (speech-to-text) ability ID. */
    const val ASR = "e0e26945b"

    /** TTS (text-to-speech) ability ID. */
    const val TTS = "e09712bcb"
}
