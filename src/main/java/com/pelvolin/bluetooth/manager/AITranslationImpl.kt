/*
 * Connects a Bluetooth audio stream to an AI translation session and hands translated audio back
 * to the session callback. startTranslating stores the callback, starts an Opus decode stream when
 * the mode's audio type is 2, then sets the working flag and bumps translationId. writeAudio sends
 * type-2 packets into that stream, whose output reaches OnDecodeStreamCallbackListener through
 * OnOpusDecodeStreamCallback. Type-4 packets go to jlaV2EncodedInputListener instead. Results come
 * back through handoffJlaV2TranslationResult or writeOpusData, and stopTranslating releases the
 * decoder and drops the callback, so startTranslating must run before opus input can be decoded.
 */
package com.pelvolin.bluetooth.manager

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.translation.AudioData
import com.jieli.bluetooth.bean.translation.TranslationMode
import com.jieli.bluetooth.bean.translation.TranslationResult
import com.jieli.bluetooth.interfaces.rcsp.translation.AITranslationCallback
import com.jieli.bluetooth.interfaces.rcsp.translation.IAITranslationApi
import com.jieli.bluetooth.utils.JL_Log
import com.jieli.jl_audio_decode.callback.OnDecodeStreamCallback
import com.jieli.jl_audio_decode.exceptions.OpusException
import com.jieli.jl_audio_decode.opus.OpusManager

/**
 * <p>AI翻译能力实现类。
 *  AI Translation API implementation class.<br>
 *
 */
class AITranslationImpl : IAITranslationApi {
    private val tag: String = AITranslationImpl::class.simpleName ?: "AITranslationImpl"
    private var opusEncode: OpusManager? = null
    private var opusDecode: OpusManager? = null
    private var bluetoothDevice: BluetoothDevice? = null

    /**
     * Volatile makes the flag's writes visible across threads; handoffJlaV2TranslationResult and
     * the decode callback both read it as a gate.
     */
    @Volatile
    private var isWorking = false

    @Volatile
    private var callback: AITranslationCallback? = null

    /**
     * Starts at 0 and is incremented in each startTranslating, so the first session reports id 1.
     */
    @Volatile
    private var translationId: Long = 0

    private var isSendResult = false
    private var dataCount = 0
    /**
     * Set by writeAudio and cleared only by stopTranslating.
     */
    private var lastAudioData: AudioData? = null

    private var decodeStreamCallbackListener: OnDecodeStreamCallbackListener? = null

    fun setOnDecodeStreamCallbackListener(listener: OnDecodeStreamCallbackListener) {
        decodeStreamCallbackListener = listener
    }

    // 获取opus类型的翻译结果
    private fun getOpusTranslationResult(opusData: ByteArray): TranslationResult {
        // The second AudioData argument is the format, 2, which matches the opus branch in
        // writeDecodeData; the first sits in the slot handoffJlaV2TranslationResult fills with the
        // data source.
        return TranslationResult()
            .setId(translationId)
            .setTranslationTTSData(AudioData(2, 2, opusData))
    }

    // 开始opus解码
    private fun startOpusDecode() {
        // A decoder left over from an earlier start is reused. If construction throws, opusDecode
        // stays null, the ?. call below starts no stream, and later opus packets are dropped.
        if (opusDecode == null) {
            try {
                opusDecode = OpusManager()
            } catch (e: OpusException) {
                e.printStackTrace()
            }
        }
        // The listener and callback are read once here, so calling
        // setOnDecodeStreamCallbackListener after this point does not reach the running stream;
        // translationId is read through the lambda at call time instead.
        opusDecode?.startDecodeStream(
            OnOpusDecodeStreamCallback(
                translationApi = this,
                tag = tag,
                callback = callback,
                decodeStreamCallbackListener = decodeStreamCallbackListener,
                getTranslationId = { translationId } // 使用Lambda表达式传递获取 translationId 的方法
            )
        )
    }

    // 开始opus编码
    private fun startOpusEncode() {
        if (opusEncode == null) {
            try {
                opusEncode = OpusManager()
            } catch (e: OpusException) {
                e.printStackTrace()
            }
        }
    }

    // 停止opus解码
    private fun stopOpusDecode() {
        // Nulling after release makes the next startOpusDecode build a fresh manager.
        opusDecode?.release()
        opusDecode = null
    }

    // 停止opus编码
    private fun stopOpusEncode() {
        opusEncode?.release()
        opusEncode = null
    }

    /**
     * <p>按音频格式分发数据：opus 数据写入解码流，JLA V2 数据交给编码数据输入监听器。
     *
     * @param audioData  音频数据，包含数据来源和音频格式信息。
     */
    private fun writeDecodeData(audioData: AudioData) {
        if (audioData.type == 2) {
            val opusDecode = this.opusDecode
            // Opus bytes are dropped unless a decode stream is active, for example before
            // startTranslating or after stopTranslating.
            if (opusDecode != null && opusDecode.isDecodeStream) {
                opusDecode.writeAudioStream(audioData.audioData)
            }
        } else if (audioData.type == 4) {
            // The copy gives the listener its own array; null audio data becomes an empty array.
            val encodedBytes = audioData.audioData?.copyOf() ?: ByteArray(0)
            // Without a listener the code is -3, and the code is only logged.
            val code = jlaV2EncodedInputListener?.invoke(audioData.source, encodedBytes) ?: -3
            JL_Log.d(
                tag,
                "callJlaInput",
                "source=${audioData.source}, bytes=${encodedBytes.size}, result=$code"
            )
        }
    }

    // Opus解码流回调
    class OnOpusDecodeStreamCallback(
        val dataSource: Int? = null, // 可选参数，默认值为null
        val translationApi: IAITranslationApi,  // 引用翻译API实例
        val tag: String = "OnOpusDecodeStreamCallback",
        val callback: AITranslationCallback?,  // 回调接口
        val decodeStreamCallbackListener: OnDecodeStreamCallbackListener?,
        val getTranslationId: () -> Long // 获取 translationId 的函数
    ) : OnDecodeStreamCallback {

        /**
         * 当解码完成时调用。
         * 这是OnDecodeStreamCallback接口的一部分，用于处理音频解码完成后的操作。
         *
         * @param path 解码后的音频文件存储路径
         */
        override fun onComplete(path: String?) {
            // dataSource is null unless passed in, and startOpusDecode does not pass it, so
            // completion reports code 0 with a null source.
            JL_Log.d(tag, "onDecodeComplete", "path : ${path.orEmpty()}")
            decodeStreamCallbackListener?.onDecodeComplete(0, dataSource)
        }

        /**
         * 当有解码流数据时调用。
         * 这是OnDecodeStreamCallback接口的一部分，用于处理解码过程中产生的音频流数据。
         *
         * @param data 解码后的音频流数据
         */
        override fun onDecodeStream(data: ByteArray?) {
            // 检查翻译API是否正在工作，确保只有在工作状态下才处理数据
            if (!translationApi.isWorking) return
            // Null data is logged as size 0 and not forwarded.
            JL_Log.d(tag, "onDecodeStream", "data size : ${data?.size ?: 0}")
            data?.let {
                // 将解码后的音频数据传递给监听器
                decodeStreamCallbackListener?.onDecodedDataReceived(it)
            }
        }

        /**
         * 当发生错误时调用。
         * 这是OnDecodeStreamCallback接口的一部分，用于处理解码过程中发生的错误。
         *
         * @param code   错误代码
         * @param message 错误信息
         */
        override fun onError(code: Int, message: String?) {
            // 检查翻译API是否正在工作，确保只有在工作状态下才处理错误
            if (!translationApi.isWorking) return
            // 记录错误日志
            JL_Log.w(tag, "startTranslating", "Failed to decode data. code : $code, message : $message")
            // 回调翻译错误
            callback?.onTranslateError(getTranslationId(), code, message.orEmpty())
        }

        /**
         * 当解码开始时调用。
         * 这是OnDecodeStreamCallback接口的一部分，用于处理解码开始时的操作。
         * 目前此方法未实现任何操作。
         */
        override fun onStart() {

        }
    }

    /**
     * 接收JLA V2编码数据并转发给翻译回调。
     *
     * @return 0 表示成功；-3 表示未在翻译、无回调或数据为空；-5 表示回调时发生异常。
     */
    fun handoffJlaV2TranslationResult(dataSource: Int, encoded: ByteArray): Int {
        val cb = callback
        // For example, an empty array returns -3 before any result is built.
        if (!isWorking || cb == null || encoded.isEmpty()) return -3
        return try {
            // encoded is copied so the result holds its own array.
            val result = TranslationResult()
                .setId(translationId)
                .setTranslationTTSData(
                    AudioData(dataSource, 4, encoded.copyOf())
                )
            cb.onTranslateResult(result)
            JL_Log.d(tag, "callJlaHandoff", "source=$dataSource, encodedBytes=${encoded.size}, result=0")
            0
        } catch (e: RuntimeException) {
            JL_Log.e(tag, "callJlaHandoff", "source=$dataSource, encodedBytes=${encoded.size}, error=${e.message}")
            -5
        }
    }

    /**
     * <p>判断当前是否处于翻译工作状态。
     *
     * @return true 表示翻译中；false 表示未工作。
     */
    override fun isWorking(): Boolean = isWorking


    /**
     * <p>启动翻译，并注册翻译回调。
     *
     * @param mode   当前翻译模式，指定音频类型与工作模式。
     * @param callback 翻译过程中触发的回调接口。
     */
    override fun startTranslating(mode: TranslationMode, callback: AITranslationCallback) {
        // The callback must be set before startOpusDecode, because the decode callback copies it
        // on creation.
        this.callback = callback
        if (mode.audioType == 2) {
            startOpusDecode()
        }
        // The id is bumped after the stream starts; the decode callback still sees the new id
        // through its lambda.
        isWorking = true
        translationId++
        this.callback?.onStart()
    }

    /**
     * <p>停止翻译任务，并释放相关资源。
     */
    override fun stopTranslating() {
        // Clearing the flag first makes decode callbacks that arrive during release return early.
        isWorking = false
        isSendResult = false
        dataCount = 0
        lastAudioData = null
        stopOpusDecode()
        // If no session was started, the callback is null and no onStop is sent.
        callback?.onStop(0, "Stop Translating.")
        callback = null
    }

    /**
     * <p>输入长按键蓝牙数据流的接口，请将长按键接收到的数据传入此函数。
     *
     * @param audioData  通过长按键蓝牙接收到的音频数据，包含数据类型和音频格式信息。
     */
    override fun writeAudio(audioData: AudioData) {
        // Neither this method nor writeDecodeData checks isWorking, so type-4 data is forwarded
        // even when idle; types other than 2 and 4 are ignored.
        lastAudioData = audioData
        writeDecodeData(audioData)
    }

    fun writeOpusData(opusData: ByteArray) {
        // No working-state check; with a null callback the data is discarded.
        callback?.onTranslateResult(getOpusTranslationResult(opusData))
    }

    /**
     * JLA V2 编码数据输入监听器。
     *
     * 返回值为处理结果码；未设置监听器时结果为 -3。
     */
    @Volatile
    private var jlaV2EncodedInputListener: ((dataSource: Int, encoded: ByteArray) -> Int)? = null

    /**
     * Passing null clears the listener, so later type-4 input logs result -3.
     */
    fun setJlaV2EncodedInputListener(listener: ((dataSource: Int, encoded: ByteArray) -> Int)?) {
        jlaV2EncodedInputListener = listener
    }

    // 解码流回调监听器接口
    interface OnDecodeStreamCallbackListener {
        /**
         * Callers from this class omit dataSource, so it arrives as null.
         */
        fun onDecodedDataReceived(data: ByteArray, dataSource: Int? = null)
        fun onDecodeComplete(code: Int, dataSource: Int?) {

        }
    }

}
