/*
 * Defers one of many unrelated calls through a single Runnable type, so each call can be posted to
 * a thread or handler as one object. Every instance fixes an opcode and three untyped argument
 * slots when it is built, and run switches on the opcode, casts the slots to the types that branch
 * needs and forwards them to a static or instance method. Nothing checks that an opcode matches its
 * arguments when the object is built, so a mismatch shows up only as a ClassCastException inside
 * run.
 */
package androidx.room

import com.welnolio.floating_translate_plugin.FloatingTranslatePlugin
import com.braribex.iflytek_offline_speech.IflytekOfflineSpeechPlugin
import com.example.spark_chain.asr.ASRMode
import com.example.spark_chain.v3.asr.AsrHandler
import com.example.spark_chain.v3.core.AsrConfig
import com.example.spark_chain.v3.core.AudioData
import com.example.spark_chain.v3.core.FlutterError
import com.example.spark_chain.v3.core.RtAsrConfig
import com.example.spark_chain.v3.core.RtAsrResult
import com.example.spark_chain.v3.core.TranslateConfig
import com.example.spark_chain.v3.core.TranslateResult
import com.example.spark_chain.v3.core.TtsConfig
import com.example.spark_chain.v3.core.TtsResult
import com.example.spark_chain.v3.rtasr.RtAsrHandler
import com.example.spark_chain.v3.translate.TranslateHandler
import com.example.spark_chain.v3.tts.TtsHandler
import com.jieli.bluetooth.bean.base.CommandBase
import com.pelvolin.bluetoothmanager.plugin.BluetoothManager
import com.pelvolin.bluetoothmanager.plugin.TranslationDecodeListener
import com.pelvolin.bluetoothmanager.plugin.CommandDataCallback

import io.flutter.plugin.common.MethodChannel

import java.util.concurrent.CountDownLatch

import kotlin.jvm.internal.Ref

// Runs one of several deferred calls; opcode selects the call, target, arg and extra hold its
// arguments.
class DeferredCallRunnable : Runnable {
    /**
     * Opcode read once by run; 4 to 19 and 26 to 28 each pick a branch, and every other value does
     * nothing.
     */
    @JvmField
    val opcode: Int

    /**
     * First slot, cast first in every branch and usually the object the call acts on.
     */
    @JvmField
    val target: Any?

    @JvmField
    val arg: Any?

    @JvmField
    val extra: Any?

    constructor(target: Any?, arg: Any?, extra: Any?, opcode: Int) {
        // Slots are stored in parameter order: the second argument goes to arg, the third to extra.
        this.opcode = opcode
        this.target = target
        this.arg = arg
        this.extra = extra
    }

    // The string argument goes to arg, the other argument to extra.
    constructor(target: Any?, extra: Any?, arg: String?, opcode: Int) {
        // Chosen over the first constructor when the third argument is statically a String, so
        // DeferredCallRunnable(handler, config, "id", 10) stores arg = "id" and extra =
        // config.
        this.opcode = opcode
        this.target = target
        this.extra = extra
        this.arg = arg
    }

    /**
     * A cast that fails, or an exception from the forwarded call, is thrown from run on whichever
     * thread executes this object.
     */
    override fun run() {
        when (opcode) {
            4 -> FloatingTranslatePlugin.runAndCountDown(target as Ref.BooleanRef, arg as () -> Boolean, extra as CountDownLatch)
            5 -> IflytekOfflineSpeechPlugin.runBlockOnHandler(target as () -> Any?, arg as IflytekOfflineSpeechPlugin, extra as MethodChannel.Result)
            // The callee takes the map before the string, so extra is passed ahead of arg.
            6 -> IflytekOfflineSpeechPlugin.deliverEvent(target as IflytekOfflineSpeechPlugin, extra as Map<String, Any?>, arg as String)
            7 -> (target as ASRMode).deliverEvent(arg as String, extra as Map<String, Any>)
            8 -> (target as AsrHandler).flutterApi.onError(arg as String, (extra as FlutterError).let { "${it.code}: ${it.message}" })
            9 -> (target as AsrHandler).write(arg as String, extra as AudioData)
            10 -> (target as AsrHandler).start(arg as String, extra as AsrConfig)
            11 -> (target as RtAsrHandler).write(arg as String, extra as AudioData)
            12 -> (target as RtAsrHandler).start(arg as String, extra as RtAsrConfig)
            // Branches 13, 16 and 19 deliver a result; arg holds its instance id, which the result
            // carries too.
            13 -> (target as RtAsrHandler).flutterApi.onResult(extra as RtAsrResult)
            14 -> (target as TranslateHandler).translate(arg as String, extra as TranslateConfig)
            15 -> (target as TranslateHandler).flutterApi.onError(arg as String, extra as String)
            16 -> (target as TranslateHandler).flutterApi.onResult(extra as TranslateResult)
            17 -> (target as TtsHandler).flutterApi.onError(arg as String, extra as String)
            18 -> (target as TtsHandler).start(arg as String, extra as TtsConfig)
            19 -> (target as TtsHandler).flutterApi.onResult(extra as TtsResult)
            26 -> BluetoothManager.reconnectHistoryCall(target as BluetoothManager, arg as String, extra as MethodChannel.Result)
            // The second value is cast to a nullable Int, so a null extra is accepted here rather
            // than failing the cast.
            27 -> TranslationDecodeListener.invokeDecodedDataReceived(target as BluetoothManager, arg as ByteArray, extra as Int?)
            28 -> CommandDataCallback.replyCommandResponse(target as MethodChannel.Result, arg as CommandBase<*, *>, extra as ByteArray)
            // The other opcodes' calls lay in Room, WorkManager, the Jieli SDK's helpers and
            // another app.
        }
    }
}
