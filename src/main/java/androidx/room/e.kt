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
import com.pelvolin.bluetoothmanager.plugin.BluetoothManagerOnMethodCall141
import com.pelvolin.bluetoothmanager.plugin.CommandDataCallback

import io.flutter.plugin.common.MethodChannel

import java.util.concurrent.CountDownLatch

import kotlin.jvm.internal.Ref

// Runs one of several deferred calls; b selects the call, c, d and e hold its arguments.
class e : Runnable {
    /**
     * Opcode read once by run; 4 to 19 and 26 to 28 each pick a branch, and every other value does
     * nothing.
     */
    @JvmField
    val b: Int

    /**
     * First slot, cast first in every branch and usually the object the call acts on.
     */
    @JvmField
    val c: Any?

    @JvmField
    val d: Any?

    @JvmField
    val e: Any?

    constructor(target: Any?, arg: Any?, extra: Any?, opcode: Int) {
        // Slots are stored in parameter order: the second argument goes to d, the third to e.
        this.b = opcode
        this.c = target
        this.d = arg
        this.e = extra
    }

    // The string argument goes to d, the other argument to e.
    constructor(target: Any?, extra: Any?, arg: String?, opcode: Int) {
        // Chosen over the first constructor when the third argument is statically a String, so
        // e(handler, config, "id", 10) stores d = "id" and e = config.
        this.b = opcode
        this.c = target
        this.e = extra
        this.d = arg
    }

    /**
     * A cast that fails, or an exception from the forwarded call, is thrown from run on whichever
     * thread executes this object.
     */
    override fun run() {
        when (b) {
            4 -> FloatingTranslatePlugin.runAndCountDown(c as Ref.BooleanRef, d as () -> Boolean, e as CountDownLatch)
            5 -> IflytekOfflineSpeechPlugin.runBlockOnHandler(c as () -> Any?, d as IflytekOfflineSpeechPlugin, e as MethodChannel.Result)
            // The callee takes the map before the string, so e is passed ahead of d.
            6 -> IflytekOfflineSpeechPlugin.deliverEvent(c as IflytekOfflineSpeechPlugin, e as Map<String, Any?>, d as String)
            7 -> (c as ASRMode).deliverEvent(d as String, e as Map<String, Any>)
            8 -> (c as AsrHandler).flutterApi.onError(d as String, (e as FlutterError).let { "${it.code}: ${it.message}" })
            9 -> (c as AsrHandler).write(d as String, e as AudioData)
            10 -> (c as AsrHandler).start(d as String, e as AsrConfig)
            11 -> (c as RtAsrHandler).write(d as String, e as AudioData)
            12 -> (c as RtAsrHandler).start(d as String, e as RtAsrConfig)
            // Branches 13, 16 and 19 deliver a result; d holds its instance id, which the result
            // carries too.
            13 -> (c as RtAsrHandler).flutterApi.onResult(e as RtAsrResult)
            14 -> (c as TranslateHandler).translate(d as String, e as TranslateConfig)
            15 -> (c as TranslateHandler).flutterApi.onError(d as String, e as String)
            16 -> (c as TranslateHandler).flutterApi.onResult(e as TranslateResult)
            17 -> (c as TtsHandler).flutterApi.onError(d as String, e as String)
            18 -> (c as TtsHandler).start(d as String, e as TtsConfig)
            19 -> (c as TtsHandler).flutterApi.onResult(e as TtsResult)
            26 -> BluetoothManager.reconnectHistoryCall(c as BluetoothManager, d as String, e as MethodChannel.Result)
            // The second value is cast to a nullable Int, so a null e is accepted here rather than
            // failing the cast.
            27 -> BluetoothManagerOnMethodCall141.invokeDecodedDataReceived(c as BluetoothManager, d as ByteArray, e as Int?)
            28 -> CommandDataCallback.replyCommandResponse(c as MethodChannel.Result, d as CommandBase<*, *>, e as ByteArray)
            // The other opcodes' calls lay in Room, WorkManager, the Jieli SDK's helpers and
            // another app.
        }
    }
}
