/*
 * Defers one of many unrelated calls through a single Runnable type, so each call can be posted to
 * a thread or handler as one object. Every instance fixes an opcode and three untyped argument
 * slots when it is built, and run switches on the opcode, casts the slots to the types that branch
 * needs and forwards them. Most branches only forward to a static or instance method; the
 * work-processor branch and the final file-browse branch do their own work. Nothing checks that an
 * opcode matches its arguments when the object is built, so a mismatch shows up only as a
 * ClassCastException inside run.
 */
package androidx.room

import android.bluetooth.BluetoothDevice

import androidx.work.Logger
import androidx.work.WorkRequest
import androidx.work.impl.ExecutionListener
import androidx.work.impl.Processor
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.WorkerUpdater
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.model.generationalId
import androidx.work.impl.utils.futures.SettableFuture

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
import com.example.spark_chain.v3.translate.TranslateHandlerCallbacks
import com.example.spark_chain.v3.tts.TtsHandler
import com.example.spark_chain.v3.tts.TtsHandlerCallbacks
import com.google.common.util.concurrent.ListenableFuture
import com.intelligence.audioassistant.MainActivity
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.bean.base.CommandBase
import com.jieli.bluetooth.bean.data.SendDataInfo
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice
import com.jieli.bluetooth.impl.rcsp.RcspOpImpl
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback
import com.jieli.bluetooth.tool.DataHandler
import com.jieli.bluetooth.tool.DeviceReConnectManager
import com.jieli.bluetooth.tool.handler.RcspDataHandler
import com.jieli.filebrowse.FileBrowseManager
import com.jieli.filebrowse.bean.PathData
import com.jieli.filebrowse.bean.SDCardBean
import com.pelvolin.bluetoothmanager.plugin.BluetoothManager
import com.pelvolin.bluetoothmanager.plugin.BluetoothManagerCallback14
import com.pelvolin.bluetoothmanager.plugin.BluetoothManagerCallback32

import io.flutter.plugin.common.MethodChannel

import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException

import kotlin.jvm.internal.Ref

// Runs one of several deferred calls; b selects the call, c, d and e hold its arguments.
class e : Runnable {
    /**
     * Opcode read once by run; 0 to 28 each pick a named branch, and every other value, negatives
     * included, falls through to the file-browse branch.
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
            // Branches 0 and 1 call different methods and expect different shapes for e: an array
            // in 0, an ArrayList in 1.
            0 -> QueryInterceptorDatabase.g(c as QueryInterceptorDatabase, d as String, e as Array<Any>)
            1 -> QueryInterceptorDatabase.a(c as QueryInterceptorDatabase, d as String, e as ArrayList<*>)
            2 -> {
                val processor = c as Processor
                val future = d as ListenableFuture<*>
                val wrapper = e as WorkerWrapper
                Processor.l
                // An interrupted or failed future keeps the default of true.
                var succeeded = true
                try {
                    // get blocks until the future is done; only interruption and
                    // ExecutionException are caught here, so a result that is not a Boolean still
                    // throws from the cast.
                    succeeded = future.get() as Boolean
                } catch (ignored: InterruptedException) {
                } catch (ignored: ExecutionException) {
                }
                // The lookup, the conditional removal and the listener calls all run under the
                // lock on processor.k, so other code locking the same object sees them as one
                // step.
                synchronized(processor.k) {
                    val generationalId = wrapper.e.generationalId()
                    val workSpecId = generationalId.workSpecId
                    // Uses an identity comparison, so b runs only when c returns this exact
                    // wrapper for the id; a different wrapper registered under the same id is left
                    // in place.
                    if (processor.c(workSpecId) === wrapper) {
                        processor.b(workSpecId)
                    }
                    Logger.a()
                    // Each listener gets the generational id and the success flag while the lock
                    // is still held.
                    for (listener in processor.j) {
                        (listener as ExecutionListener).b(generationalId, succeeded)
                    }
                }
            }
            // Passes the future first, then the manager and the request, in slot order.
            3 -> WorkerUpdater.b(c as SettableFuture<*>, d as WorkManagerImpl, e as WorkRequest)
            4 -> FloatingTranslatePlugin.runAndCountDown(c as Ref.BooleanRef, d as Function0<*>, e as CountDownLatch)
            5 -> IflytekOfflineSpeechPlugin.runBlockOnHandler(c as Function0<*>, d as IflytekOfflineSpeechPlugin, e as MethodChannel.Result)
            // The callee takes the map before the string, so e is passed ahead of d here and in
            // branches 13, 16 and 19.
            6 -> IflytekOfflineSpeechPlugin.deliverEvent(c as IflytekOfflineSpeechPlugin, e as Map<String, Any>, d as String)
            7 -> ASRMode.b(c as ASRMode, d as String, e as Map<String, Any>)
            8 -> AsrHandler.a(c as AsrHandler, d as String, e as FlutterError)
            9 -> AsrHandler.f(c as AsrHandler, d as String, e as AudioData)
            10 -> AsrHandler.r(c as AsrHandler, d as String, e as AsrConfig)
            11 -> RtAsrHandler.b(c as RtAsrHandler, d as String, e as AudioData)
            12 -> RtAsrHandler.d(c as RtAsrHandler, d as String, e as RtAsrConfig)
            13 -> RtAsrHandler.c(c as RtAsrHandler, e as RtAsrResult, d as String)
            14 -> TranslateHandler.k(c as TranslateHandler, d as String, e as TranslateConfig)
            15 -> TranslateHandler.i(c as TranslateHandler, d as String, e as String)
            16 -> TranslateHandlerCallbacks.b(c as TranslateHandler, e as TranslateResult, d as String)
            17 -> TtsHandler.k(c as TtsHandler, d as String, e as String)
            18 -> TtsHandler.e(c as TtsHandler, d as String, e as TtsConfig)
            19 -> TtsHandlerCallbacks.a(c as TtsHandler, e as TtsResult, d as String)
            20 -> MainActivity.replyInstalledApps(c as MainActivity, d as List<Map<String, Any>>, e as MethodChannel.Result)
            21 -> RcspOpImpl.a(c as RcspCommandCallback, d as BluetoothDevice, e as BaseError)
            22 -> (c as DataHandler).a(d as BluetoothDevice, e as CommandBase)
            23 -> (c as DataHandler).b(d as SendDataInfo, e as BaseError)
            24 -> (c as DeviceReConnectManager).a(d as HistoryBluetoothDevice, e as BaseError)
            25 -> RcspDataHandler.a(c as CommandCallback, d as SendDataInfo, e as RcspCommandCallback)
            26 -> BluetoothManager.reconnectHistoryCall(c as BluetoothManager, d as String, e as MethodChannel.Result)
            // The second value is cast to a nullable Int, so a null e is accepted here rather than
            // failing the cast.
            27 -> BluetoothManagerCallback14.invokeDecodedDataReceived(c as BluetoothManager, d as ByteArray, e as Int?)
            28 -> BluetoothManagerCallback32.replyCommandResponse(c as MethodChannel.Result, d as CommandBase, e as ByteArray)
            else -> {
                val fileBrowseManager = c as FileBrowseManager
                val pathData = d as PathData
                val sdCardBean = e as SDCardBean
                // Lowers g on the shared PathData before it is passed on, so running the same
                // instance twice lowers it twice.
                pathData.g--
                fileBrowseManager.d(pathData, sdCardBean)
            }
        }
    }
}
