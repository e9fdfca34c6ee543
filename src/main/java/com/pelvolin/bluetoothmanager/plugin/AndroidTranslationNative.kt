/*
 * Declares the translation SDK calls the plugin relies on: readiness, working and mode queries,
 * entering and exiting a mode, audio writes, TTS handoff and an encoded-input listener. enter and
 * exit also take callbacks for later results.
 */
package com.pelvolin.bluetoothmanager.plugin

/**
 * 翻译 SDK 层的抽象接口。
 */
interface AndroidTranslationNative {
  fun init(): Int

  fun isReady(): Boolean

  fun isWorking(): Boolean

  fun currentMode(): Int

  fun enter(
    mode: Int,
    audioType: Int,
    strategy: Int,
    callback: AndroidTranslationCallback,
  ): Int

  fun exit(callback: AndroidExitCallback): Int

  /** 写入音频数据。 */
  fun write(
    audio: ByteArray,
    audioType: Int,
    source: Int?,
  ): Int

  /** 发送已编码的 TTS 数据。 */
  fun handoffCallTts(
    source: Int,
    encoded: ByteArray,
  ): Int

  /**
   * 设置编码输入监听器：`(source, encoded) -> Int`。
   */
  fun setCallEncodedInputListener(listener: ((Int, ByteArray) -> Int)?)
}
