/*
 * Bridges the Flutter method channel "bluetooth_manager" to the Jieli RCSP Bluetooth SDK. Each
 * incoming call goes first to the call-method dispatcher and otherwise to a `when` on the method
 * name. Most calls run on a dedicated worker HandlerThread and post their reply back to the main
 * looper. SDK callbacks for discovery, connection, bonding, translation, OTA and volume are turned
 * into maps and sent back to Dart with channel.invokeMethod. Translation goes through a lazily
 * built JieliTranslationCoordinator, which talks to the SDK's TranslationImpl through an inner
 * adapter; a drain tracker schedules a decode-complete event once written audio should have played
 * out. Handlers exist from onAttachedToEngine, but the SDK objects only exist after "init" runs
 * ensureInitialized, so calls that touch btManager need that order.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import androidx.core.content.ContextCompat
import app.dispatch.TaskRunner
import com.jieli.bluetooth.bean.BleScanMessage
import com.jieli.bluetooth.bean.BluetoothOption
import com.jieli.bluetooth.bean.base.VoiceMode
import com.jieli.bluetooth.bean.command.custom.CustomCmd
import com.jieli.bluetooth.bean.device.DeviceInfo
import com.jieli.bluetooth.bean.device.alarm.AuditionParam
import com.jieli.bluetooth.bean.device.alarm.DefaultAlarmBell
import com.jieli.bluetooth.bean.device.eq.EqInfo
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice
import com.jieli.bluetooth.bean.response.ADVInfoResponse
import com.jieli.bluetooth.bean.response.TargetInfoResponse
import com.jieli.bluetooth.bean.translation.AudioData
import com.jieli.bluetooth.bean.translation.TranslationMode
import com.jieli.bluetooth.impl.JL_BluetoothManager
import com.jieli.bluetooth.impl.rcsp.RCSPController
import com.jieli.bluetooth.impl.rcsp.translation.TranslationImpl
import com.jieli.bluetooth.interfaces.bluetooth.BluetoothCallbackImpl
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothOperation
import com.jieli.bluetooth.interfaces.rcsp.translation.TranslationCallback
import com.jieli.bluetooth.utils.BluetoothUtil
import com.jieli.bluetooth.utils.CommandBuilder
import com.jieli.bluetooth.utils.JL_Log
import com.jieli.jl_bt_ota.interfaces.BtEventCallback
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure
import com.jieli.jl_bt_ota.model.base.BaseError
import com.jieli.jl_bt_ota.util.JL_Log as OtaLog
import com.pelvolin.bluetooth.manager.AITranslationImpl
import com.pelvolin.bluetooth.manager.HistoryDevice
import com.pelvolin.bluetooth.manager.OTAManager
import com.pelvolin.bluetooth.manager.RcspEventHandleTask
import com.pelvolin.bluetooth.manager.ScanDevice
import com.welnolio.floating_translate_plugin.MultiTargetInvoker
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/**
 * One instance is both the FlutterPlugin and the channel's MethodCallHandler, so all Bluetooth,
 * OTA, translation and volume state lives in its fields and is shared by the platform thread, the
 * worker thread and the SDK callback threads.
 */
class BluetoothManager : FlutterPlugin, MethodCallHandler {

    val tag = "BluetoothManagerPlugin"
    /**
     * Hex form of this instance's identity hash code, computed once at construction.
     */
    internal val pluginInstanceId = Integer.toHexString(System.identityHashCode(this))
    /**
     * Used by initTranslateOnWorker, which calls request and complete, and by
     * cleanupHandlersOnWorker, which calls reset. It pairs a pending translation init with the
     * reply to the Dart caller.
     */
    val translationInitGate = JieliTranslationInitGate()
    private lateinit var channel: MethodChannel
    private lateinit var mContext: Context


    /**
     * Main-looper handler, created only if not already set, so a second attach keeps the existing
     * one.
     */
    lateinit var handler: Handler

    /**
     * Set only by ensureInitialized, together with btOp and rcspEventHandleTask. Any access before
     * the "init" call (or a discovery-triggered connect) throws
     * UninitializedPropertyAccessException, which is why several readers check isInitialized
     * first.
     */
    private lateinit var btManager: JL_BluetoothManager
    private lateinit var btOp: IBluetoothOperation
    private lateinit var rcspEventHandleTask: RcspEventHandleTask
    /**
     * Created in ensureInitialized; the OTA entry points return -1 while it is still null.
     */
    private var otaManager: OTAManager? = null
    // Only one OTA operation may be active at a time.
    private var activeJieliOtaOperation: JieliOtaOperationContext? = null
    private lateinit var systemOutputVolumeObserver: AndroidSystemOutputVolumeObserver
    private lateinit var deviceVolumeSync: AndroidDeviceVolumeSync

    /**
     * Incremented by startScan only; the channel's "startScan" path goes through startScanCall and
     * leaves it unchanged.
     */
    private var scanTime = 0
    private var feed = false
    /**
     * Last device reported by onConnection or by translation audio. The drain completion uses it
     * as the event's device and checks isInitialized first, because it stays unset until one of
     * those callbacks fires.
     */
    lateinit var bluetoothdevide: BluetoothDevice
    /**
     * True only for mode 2, audioType 2 and strategy 0 (see configureTranslateAudioDrainTracking).
     * Translation exit, a device-side switch to mode 0, a delivered completion and handler cleanup
     * all clear it.
     */
    var translateAudioDrainEnabled = false
    /**
     * The pending delayed completion on the worker handler, kept so that a newer write or a reset
     * can remove it before it runs.
     */
    private var translateAudioDrainCompletionRunnable: Runnable? = null

    /**
     * Created by initTranslateOnWorker and cleared on cleanup. Every adapter method that needs it
     * returns -1 while it is null.
     */
    private var translationOp: TranslationImpl? = null

    /**
     * The worker thread and both handlers are created in initHandlers and nulled in
     * cleanupHandlers. Work posted through `workerHandler?.post` or `mainHandler?.post` does not
     * run while they are null.
     */
    private var workerThread: HandlerThread? = null
    var workerHandler: Handler? = null
    var mainHandler: Handler? = null

    private val EA : Int = 0x00EA;

    private val EB : Int = 0x00EC;

    private val traslateInit: Int = -1;

    /**
     * The single AITranslationImpl handed to every TranslationImpl this class builds. It receives
     * Opus writes and call-TTS handoffs, and holds the decode stream listener.
     */
    val mAITranslationImpl: AITranslationImpl = AITranslationImpl();
    /**
     * Holds byte counts and timing of recent translation writes; it is reset whenever drain
     * tracking is configured or cleared.
     */
    private val translateAudioDrainTracker = TranslateAudioDrainTracker()
    /**
     * Volatile because it is written on the platform thread in attach and detach but read from
     * worker and SDK threads in dispatchOnWorker. While it is false, dispatched work is dropped.
     */
    @Volatile internal var translationRuntimeAttached = false
    /**
     * Kept as an explicit Lazy so cleanupHandlersOnWorker can ask isInitialized() and avoid
     * building a coordinator only to dispose it.
     */
    private val jieliTranslationCoordinatorDelegate: Lazy<JieliTranslationCoordinator> =
        lazy(ManagerQueryInvoker(this, 8) as () -> JieliTranslationCoordinator)

    private val jieliTranslationCoordinator: JieliTranslationCoordinator by jieliTranslationCoordinatorDelegate

    /**
     * Built on the first onMethodCall, which in turn forces construction of the coordinator.
     */
    private val jieliCallMethodDispatcher: JieliCallMethodDispatcher by
        lazy(ManagerQueryInvoker(this, 9) as () -> JieliCallMethodDispatcher)

    /**
     * Adapter the coordinator calls into. Its int results are 0 on success and -1 when there is no
     * TranslationImpl or it is not ready; write also returns -2 when the Opus write throws and -3
     * for call audio.
     */
    inner class AndroidTranslationNativeAdapter :
        AndroidTranslationNative {
        /**
         * Returns 0 only when a TranslationImpl exists and reports isInit.
         */
        override fun init(): Int =
            if (translationOp?.isInit == true) 0 else -1

        override fun currentMode(): Int {
            // Mode 0 means idle; it is also returned when there is no operation or no mode yet.
            return translationOp?.translationMode?.mode ?: 0
        }

        override fun isWorking(): Boolean {
            // Counts as working when the SDK says so or when any non-zero mode is set, so a mode
            // that was entered but has not started streaming still counts.
            return translationOp?.isWorking == true || currentMode() != 0
        }

        override fun isReady(): Boolean {
            // The isInitialized check lets the coordinator query readiness before "init" without
            // the lateinit access throwing.
            return ::btManager.isInitialized && btManager.connectedDevice != null
        }

        override fun handoffCallTts(source: Int, encoded: ByteArray): Int {
            // Passes a copy so the caller can reuse or change its buffer after handing it off.
            return mAITranslationImpl.handoffJlaV2TranslationResult(
                source,
                encoded.copyOf(),
            )
        }

        override fun setCallEncodedInputListener(
            listener: ((Int, ByteArray) -> Int)?,
        ) {
            // A null listener is passed through unchanged to the AITranslationImpl.
            mAITranslationImpl.setJlaV2EncodedInputListener(listener)
        }

        override fun enter(
            mode: Int,
            audioType: Int,
            strategy: Int,
            callback: AndroidTranslationCallback,
        ): Int {
            // Without a TranslationImpl no enter request can be made.
            val operation =
                translationOp
                    ?: return -1
            // The enter result arrives asynchronously through the listener; a return of 0 only
            // means the request was issued.
            operation.enterMode(
                buildTranslationMode(mode, audioType, strategy),
                TranslationEventRelay(this@BluetoothManager, callback),
            )
            return 0
        }

        /**
         * Checks in order: an operation exists, it is initialized, and translation is working;
         * each failure returns -1. Example: audioType 2 with 640 bytes passes the checks, is
         * written as Opus, and then extends the drain timer.
         */
        override fun write(
            audio: ByteArray,
            audioType: Int,
            source: Int?,
        ): Int {
            val operation =
                translationOp
                    ?: return -1
            if (operation.isInit.not()) {
                return -1
            }
            if (!isWorking()) {
                return -1
            }
            try {
                // Call audio (type 4) is refused with -3 before anything is written.
                if (audioType == 4) {
                    // Call audio is not fed into the SDK.
                    return -3
                }
                mAITranslationImpl.writeOpusData(audio)
            } catch (error: RuntimeException) {
                return -2
            }
            // Scheduled only after a successful write, so rejected or failed writes never move the
            // drain completion.
            scheduleTranslateAudioDrainCompletion(audioType, audio.size, source)
            return 0
        }

        /**
         * Drain tracking is disabled and reset first, so a pending completion cannot fire after
         * the caller asked to exit.
         */
        override fun exit(callback: AndroidExitCallback): Int {
            val operation =
                translationOp
                    ?: return -1
            translateAudioDrainEnabled = false
            resetTranslateAudioDrainTracking()
            feed=false
            // With mode 0 nothing is sent to the device. onIdle goes through dispatchOnWorker, so
            // it is dropped if the engine is already detached.
            if (operation.translationMode?.mode == 0) {
                // No translation mode was entered, so no exit request is sent to the device.
                if (mAITranslationImpl.isWorking) {
                    mAITranslationImpl.stopTranslating()
                }
                dispatchOnWorker(ExitCallbackInvoker(callback, 0) as () -> Unit)
                return 0
            }
            // Otherwise the device is asked to leave the mode, and the listener reports the result
            // asynchronously.
            operation.exitMode(
                ExitTranslateModeCallback(
                    this@BluetoothManager,
                    callback,
                ),
            )
            return 0
        }
    }

    /**
     * Channel invocations must happen on the platform thread, so each emitter posts to the main
     * handler; after cleanup the handler is null and the event is dropped.
     */
    fun emitJieliTranslationEvent(event: Map<String, Any?>) {
        mainHandler?.post(MapArgumentTask(this, event, 2))
    }

    fun emitJieliCallCodecEvent(event: Map<String, Any?>) {
        mainHandler?.post(MapArgumentTask(this, event, 0))
    }

    fun emitJieliCallPcmFrame(frame: Map<String, Any?>) {
        mainHandler?.post(MapArgumentTask(this, frame, 1))
    }

    /**
     * Runs the task according to state: dropped when detached, run inline on the caller's thread
     * when there is no worker handler, run immediately when already on the worker (so it is not
     * queued behind later work), and posted otherwise.
     */
    fun dispatchOnWorker(task: () -> Unit) {
        if (!translationRuntimeAttached) {
            return
        }
        val handler = workerHandler
        if (handler == null) {
            task()
            return
        }
        if (Looper.myLooper() == handler.looper) {
            task()
            return
        }
        handler.post(FunctionTask(0, task))
    }

    /**
     * Registered with btManager in ensureInitialized and removed in onCleared.
     */
    private val btCallback = object : BluetoothCallbackImpl() {
        override fun onAdapterStatus(bEnabled: Boolean, bHasBle: Boolean) {

        }

        @SuppressLint("MissingPermission")
        override fun onDiscovery(device: BluetoothDevice?, bleScanMessage: BleScanMessage?) {
            device ?: return
            bleScanMessage ?: return
            // Discoveries are ignored while the SDK is reconnecting.
            if (btManager.isReconnecting) {
                return
            }
            // Devices without a name are never reported to Dart or auto-connected.
            if (device.name == null || device.name.isEmpty()) {
                return
            }
            val scanDevice = ScanDevice(device, bleScanMessage)
            // Connection code from getDeviceConnection: 1 means connected, 3 means connecting, 0
            // otherwise.
            scanDevice.connection = getDeviceConnection(device)
            sendDiscoveryDevices(device, bleScanMessage)
            // Auto-connects only a known history device, and only when no device is in use, no
            // connect is in progress and this device itself is in state 0. For example, a history
            // device seen while another device is connected is reported but not connected.
            if (isHistoryDevice(device) && getUsingDevice() == null) {
                if (!btOp.isConnecting && scanDevice.connection == 0) {
                    connectScanDevice(scanDevice.device.address)
                }
            }

        }

        override fun onDiscoveryStatus(bBle: Boolean, bStart: Boolean) {

        }

        override fun onConnection(device: BluetoothDevice?, status: Int) {
            // The base implementation runs first; the device is then remembered for the
            // translation drain event.
            super.onConnection(device, status)
            if (device == null) {
                return
            }
            bluetoothdevide = device
            sendConnectState(device, status)
            // Status 1 is the connected state (sendConnectState also maps it to connected), and it
            // triggers a read of the device's ADV info.
            if (status == 1) {
                rcspEventHandleTask.getAdvInfo(device)
            }
        }

        override fun onBondStatus(device: BluetoothDevice?, status: Int) {
            // Bonding-in-progress is filtered out, so Dart only sees the final bond states.
            if (device == null || status == BluetoothDevice.BOND_BONDING) {
                return
            }
            sendBondState(device, status)

        }
    }
    private val translationCallback: TranslationCallback = object : TranslationCallback {
        override fun onModeChange(device: BluetoothDevice?, mode: TranslationMode) {
            JL_Log.d(tag, "onModeChange by Device", "device : $device, $mode")
            // A device-side switch to mode 0 ends drain tracking the same way a local exit does.
            if (mode.mode == 0) {
                translateAudioDrainEnabled = false
                resetTranslateAudioDrainTracking()
            }
            sendTranslateMode(device, mode)

        }

        override fun onReceiveAudioData(device: BluetoothDevice, audioData: AudioData?) {
            // Only the device is recorded; the audio payload is not used here.
            bluetoothdevide = device;
        }

        override fun onError(device: BluetoothDevice?, code: Int, message: String?) {
            sendTranslateError(device, code, message);
        }

    }

    /**
     * The SDK is not initialized here, only the channel, the volume helpers and the handlers; the
     * attached flag is set first so that dispatchOnWorker accepts work from then on.
     */
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        translationRuntimeAttached = true
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "bluetooth_manager")
        channel.setMethodCallHandler(this)
        mContext = flutterPluginBinding.applicationContext
        systemOutputVolumeObserver =
            AndroidSystemOutputVolumeObserver(
                mContext,
                SystemOutputVolumeForwarder(this),
                CommunicationVolumeForwarder(this),
            )
        deviceVolumeSync =
            AndroidDeviceVolumeSync(mContext, SystemVolumeToDeviceSync(this))
        // Keeps a handler that already exists from an earlier attach.
        if (!::handler.isInitialized)
        {
            handler = Handler(Looper.getMainLooper())
        }
        initHandlers()
    }



    /**
     * The volume helpers are guarded, but the listener removal and stopScan use btManager
     * directly, so this must only be called after ensureInitialized.
     */
    fun onCleared() {
        if (::systemOutputVolumeObserver.isInitialized) {
            systemOutputVolumeObserver.stop()
        }
        if (::deviceVolumeSync.isInitialized) {
            deviceVolumeSync.stop()
        }

        btManager.removeEventListener(btCallback)
        stopScan()
    }

    /**
     * The call dispatcher gets the first chance, and when it returns true it has already replied
     * with a code. A synchronous exception in either path replies -1; exceptions inside worker
     * tasks are handled by the executeAsyncTask wrappers instead.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        try {
            if (
                jieliCallMethodDispatcher.dispatch(
                    call.method,
                    call.arguments,
                ) { code ->
                    result.success(code)
                }
            ) {
                return
            }
            when (call.method) {
                "getPlatformVersion" -> {
                    print("One")
                    result.success("Android ${Build.VERSION.RELEASE}");

                }

                "startSystemOutputVolumeObservation" -> {
                    // The volume observer calls run directly on the platform thread and reply 0
                    // right away.
                    systemOutputVolumeObserver.start()
                    result.success(0)
                }

                "stopSystemOutputVolumeObservation" -> {
                    systemOutputVolumeObserver.stop()
                    result.success(0)
                }

                "getSystemOutputVolume" -> {
                    result.success(systemOutputVolumeObserver.currentSystemOutputVolume())
                }

                "getCommunicationVolume" -> {
                    result.success(systemOutputVolumeObserver.currentCommunicationVolume())
                }

                "getCallState" -> {
                    // Returns false before "init" has created the event task.
                    result.success(
                        if (::rcspEventHandleTask.isInitialized) rcspEventHandleTask.currentCallState else false,
                    )
                }

                "getJieliTranslationNativeSnapshot" -> {
                    // Runs on the platform thread and constructs the coordinator if it does not
                    // exist yet.
                    result.success(jieliTranslationCoordinator.snapshot())
                }

                "setSystemOutputVolume" -> {
                    // A missing volume is treated as 0.0.
                    val volume = call.argument<Double>("volume") ?: 0.0
                    systemOutputVolumeObserver.setSystemOutputVolume(volume)
                    result.success(0)
                }

                "setCommunicationVolume" -> {
                    val volume = call.argument<Double>("volume") ?: 0.0
                    systemOutputVolumeObserver.setCommunicationVolume(volume)
                    result.success(0)
                }

                "startDeviceVolumeSync" -> {
                    // May be null; it is passed to the sync helper unchanged.
                    val initialVolume = call.argument<Double>("initialVolume")
                    deviceVolumeSync.start(initialVolume)
                    result.success(0)
                }

                "stopDeviceVolumeSync" -> {
                    deviceVolumeSync.stop()
                    result.success(0)
                }

                "setDeviceVolume" -> {
                    handleSetDeviceVolume(call, result)
                }

                "init" -> {
                    // Replies 0 once SDK setup finishes on the worker, or ASYNC_ERROR when it
                    // throws.
                    executeAsyncTask(ManagerQueryInvoker(this, 3), result)
                }

                "startScan" -> {
                    executeAsyncTaskWithResult(MethodCallInvoker(this, call, 4), result)
                }

                "stopScan" -> {
                    executeAsyncTaskWithResult(ManagerQueryInvoker(this, 5), result)
                }

                "connectDevice" -> {
                    // A missing address is answered with -1 at once, without touching the worker.
                    val address = call.argument<String>("address")
                    if(address==null) {
                        result.success(-1)
                        return
                    }
                    executeAsyncTaskWithResult(ObjectPairInvoker(2, this, address), result)
                }

                "disconnectDevice" -> {
                    executeAsyncTaskWithResult(MethodCallInvoker(this, call, 5), result)
                }

                "reconnect" -> {
                    val address = call.argument<String>("address")
                    // The reply comes from the reconnect callback. A null address matches no
                    // history entry, so it is answered with -1.
                    workerHandler?.post(MethodCallResultTask(call, this, result, 4))
                }

                "getAdvInfo" -> {
                    executeAsyncTask(ManagerQueryInvoker(this, 4), result)
                }

                "configureKeySetting" -> {
                    executeAsyncTask(MethodCallInvoker(this, call, 3), result)
                }

                "configureEqInfo" -> {
                    // Replies 0 as soon as the EQ request is issued; the outcome goes to
                    // BluetoothManagerEqCallback.
                    executeAsyncTask(MethodCallInvoker(this, call, 2), result)
                }

                "getEqInfo" -> {
                    executeAsyncTask(ManagerQueryInvoker(this, 2), result)
                }

                "configureMixedRcsp" -> {
                    // These worker-posted handlers reply on their own through their SDK callbacks
                    // instead of through executeAsyncTask.
                    workerHandler?.post(ManagerResultTask(this, result, 4))
                }

                "getAllVoiceModes" -> {
                    workerHandler?.post(ManagerResultTask(this, result, 3))

                }

                "setVoiceMode" -> {
                    workerHandler?.post(MethodCallResultTask(call, this, result, 2))
                }

                "setWorkMode" -> {
                    workerHandler?.post(MethodCallResultTask(call, this, result, 3))
                }

                "getVoiceMode" -> {
                    workerHandler?.post(ManagerResultTask(this, result, 2))

                }

                "getDeviceInfo" -> {
                    executeAsyncTaskWithResult({ deviceInfoMap() }, result)
                }

                "getUsingDevice" -> {
                    executeAsyncTaskWithResult(ManagerQueryInvoker(this, 1), result)
                }

                "getConnectedDevice" -> {
                    executeAsyncTaskWithResult(ManagerQueryInvoker(this, 0), result)
                }

                "getHistoryDevice" -> {
                    executeAsyncTaskWithResult(ManagerQueryInvoker(this, 7), result)
                }

                "removeHistoryDevice" -> {
                    executeAsyncTask(MethodCallInvoker(this, call, 6), result)
                }

                "clearHistoryDeviceRecord" -> {
                    executeAsyncTask(ManagerQueryInvoker(this, 6), result)
                }

                "setLog" -> {
                    // A single flag switches the SDK log, the OTA log and OTA log-file saving
                    // together.
                    val log = call.argument<Boolean>("log") ?: false
                    JL_Log.configureLog(mContext,log,log)
                    OtaLog.setLog(log)
                    OtaLog.setIsSaveLogFile(mContext, log)
                    result.success(0)
                }

                "stopPlayAlarmBell" -> {
                    workerHandler?.post(ManagerResultTask(this, result, 1))
                }

                "sendCustomCmd" -> {
                    workerHandler?.post { sendCustomCmd(call,result) }
                    
                }

                "sendTranslateData" -> {
                    // Returns the coordinator's write code, or -1 when no audio was sent.
                    executeAsyncTaskWithResult(MethodCallInvoker(this, call, 1), result)
                }

                "initTranslate" -> {
                    workerHandler?.post(ManagerResultTask(this, result, 0))
                }

                "enterTranslateMode" -> {
                    workerHandler?.post(MethodCallResultTask(call, this, result, 0))
                }

                "exitTranslateMode" -> {
                    workerHandler?.post(MethodCallResultTask(call, this, result, 1))
                }

                "sendCustomCommandBytes" -> {
                    workerHandler?.post(MethodCallResultTask(call, this, result, 5))
                }

                "switchConnectedDevice" -> {
                    executeAsyncTaskWithResult(MethodCallInvoker(this, call, 0), result)
                }

                "startOTA" -> {
                    // The reply is what startOtaFromCall returns; OTA progress goes out as
                    // onOTAStatus events.
                    executeAsyncTaskWithResult(MultiTargetInvoker(this, call, result, 2), result)
                }

                "startJieliOtaOperation" -> {
                    val operationId = call.argument<String>("operation_id")
                    val filePath = call.argument<String>("file_path")
                    val ownerAddress = call.argument<String>("transport_address")
                    val stableDeviceIdentity =
                        call.argument<String>("stable_device_identity")
                    // All four identifiers must be non-blank, otherwise -1 is returned without
                    // starting anything.
                    if (
                        operationId.isNullOrBlank() ||
                        filePath.isNullOrBlank() ||
                        ownerAddress.isNullOrBlank() ||
                        stableDeviceIdentity.isNullOrBlank()
                    ) {
                        result.success(-1)
                        return
                    }
                    executeAsyncTaskWithResult({
                        startJieliOtaOperation(
                            ownerIdentity = ownerAddress,
                            operationId = operationId,
                            stableDeviceIdentity = stableDeviceIdentity,
                            filePath = filePath,
                        )
                    }, result)
                }

                "auditionAlarmBell" -> {
                    executeAsyncTaskWithResult({ auditionAlarmBellCall() }, result)
                }



                else -> {
                    System.out.print("Unknown number");
                    // Unknown method names get notImplemented, so the Dart side sees a
                    // MissingPluginException.
                    result.notImplemented()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            result.success(-1)
        }
    }


    /**
     * Scan length defaults to 10000 ms when "time" is absent; the SDK's return code is returned as
     * is.
     */
    private fun startScanCall(call: MethodCall): Int {
        val time = call.argument<Int>("time") ?: 10000
        return btManager.scan(time)
    }

    private fun stopPlayAlarmBellOnWorker(result: Result) {
        // The flag is shared with the callback so it can tell whether it has already replied.
        val completed = AtomicBoolean(false)
        RCSPController.getInstance().stopPlayAlarmBell(
            RCSPController.getInstance().usingDevice,
            ReplyOnceCallback(completed, this, result),
        )
    }

    /**
     * The event listener is added before the query so a fast answer is not missed. The 3000 ms
     * timeout only replies if it is the first to flip the completed flag, which both callbacks
     * also receive; it then removes the listener and replies with an empty list.
     */
    private fun getAllVoiceModesOnWorker(result: Result) {
        val completed = AtomicBoolean(false)
        val controller = RCSPController.getInstance()
        val listener = VoiceModeListCallback(completed, controller, this, result)
        controller.addBTRcspEventCallback(listener)
        workerHandler?.postDelayed(
            {
                if (completed.compareAndSet(false, true)) {
                    controller.removeBTRcspEventCallback(listener)
                    mainHandler?.post(ResultCallbackTask(result, 4))
                }
            },
            3000L,
        )
        controller.getAllVoiceModes(
            controller.usingDevice,
            EmptyListActionCallback(this, completed, controller, listener, result),
        )
    }

    /**
     * No timeout or completion flag here. The result reaches Dart through the event callback
     * registered before the request, while the query callback only receives this plugin.
     */
    private fun getVoiceModeOnWorker(result: Result) {
        val controller = RCSPController.getInstance()
        controller.addBTRcspEventCallback(VoiceModeEventCallback(this, controller, result))
        controller.getCurrentVoiceMode(
            controller.usingDevice,
            ActionLogCallback(this),
        )
    }

    private fun setVoiceModeFromCall(call: MethodCall, result: Result) {
        val completed = AtomicBoolean(false)
        val controller = RCSPController.getInstance()
        // The arguments must be a map. Missing or non-Int fields default to 0, so an empty map
        // requests mode 0 with all levels at 0.
        val modeMap = call.arguments as Map<*, *>
        val voiceMode =
            VoiceMode().apply {
                mode = modeMap["mode"] as? Int ?: 0
                leftMax = modeMap["leftMax"] as? Int ?: 0
                leftCurVal = modeMap["leftCurVal"] as? Int ?: 0
                rightMax = modeMap["rightMax"] as? Int ?: 0
                rightCurVal = modeMap["rightCurVal"] as? Int ?: 0
            }
        controller.setCurrentVoiceMode(
            controller.usingDevice,
            voiceMode,
            ResultCodeCallback(completed, this, result),
        )
    }

    private fun setWorkMode(call: MethodCall, result: Result) {
        // Any non-Int argument is treated as 0. Mode 0 maps to algorithm value 1 and every other
        // mode to 2; for example, requested mode 3 is written as 2. The value is sent as one byte
        // under setting id 5.
        val requestedMode = call.arguments as? Int ?: 0
        val algorithmMode = if (requestedMode == 0) 1 else 2
        val completed = AtomicBoolean(false)
        val controller = RCSPController.getInstance()
        controller.modifyDeviceSettingsInfo(
            controller.usingDevice,
            5,
            byteArrayOf(algorithmMode.toByte()),
            IntActionCallback(requestedMode, algorithmMode, completed, this, result),
        )
    }

    private fun sendCustomCmd(call: MethodCall, result: Result) {
        val arguments = call.arguments as Map<*, *>
        val customCmdByte = (arguments["customCmdByte"] as? Number)?.toByte()
        val customCmdText = arguments["customCmdText"] as? String
        // A byte argument wins over text. Text is encoded with Kotlin's default UTF-8, and when
        // both are missing the payload is empty.
        val customCmd =
            if (customCmdByte == null) {
                CommandBuilder.buildCustomCmd((customCmdText ?: "").toByteArray()) as CustomCmd
            } else {
                CommandBuilder.buildCustomCmd(byteArrayOf(customCmdByte)) as CustomCmd
            }
        val controller = RCSPController.getInstance()
        controller.sendRcspCommand(
            controller.usingDevice,
            customCmd,
            CommandResultCallback(this, result),
        )
    }

    private fun sendCustomCommandBytes(call: MethodCall, result: Result) {
        val arguments = call.arguments as? Map<*, *>
        val payloadBytes = arguments?.get("payload") as? ByteArray
        // Without a byte array under "payload", the reply is a map with status 7 and empty
        // response data; nothing is sent to the device.
        if (payloadBytes == null) {
            mainHandler?.post(ResultCallbackTask(result, 2))
            return
        }
        payloadBytes.toHexString()
        val customCmd = CommandBuilder.buildCustomCmd(payloadBytes) as CustomCmd
        val controller = RCSPController.getInstance()
        controller.sendRcspCommand(
            controller.usingDevice,
            customCmd,
            CommandDataCallback(this, result, payloadBytes),
        )
    }

    /**
     * When the gate's request yields null, the method returns without building anything. Otherwise
     * an older TranslationImpl is released first, and failure to release it completes the attempt
     * with -1. The new operation's init callback completes the same attempt later.
     */
    private fun initTranslateOnWorker(result: Result) {
        val attempt =
            translationInitGate.request(translationOp?.isInit == true, ResultValueFunction(this, result, 0) as (Int) -> Unit)
                ?: return
        val staleOperation = translationOp
        if (staleOperation != null) {
            try {
                abandonFailedTranslationOperation(staleOperation)
                // Cleared only if no other code has replaced the field during the release.
                if (translationOp === staleOperation) {
                    translationOp = null
                }
            } catch (e: RuntimeException) {
                translationInitGate.complete(attempt, -1)
                return
            }
        }
        // Set before the TranslationImpl is built so that decoded stream output has a listener
        // from the start.
        mAITranslationImpl.setOnDecodeStreamCallbackListener(TranslationDecodeListener(this))
        try {
            translationOp = TranslationImpl(
                RCSPController.getInstance().getRcspOp(),
                mAITranslationImpl,
                TranslationInitCallback(this, attempt),
            )
        } catch (e: RuntimeException) {
            translationInitGate.complete(attempt, -1)
        }
    }

    /**
     * The session id comes from the argument, else from the coordinator's current session, else a
     * fresh "android-<elapsed nanos>". The defaults (mode 2, audioType 2, strategy 0) are exactly
     * the combination that enables drain tracking.
     */
    private fun enterTranslateModeCall(call: MethodCall, result: Result) {
        val sessionId = call.argument<String>("sessionId")
            ?: jieliTranslationCoordinator.currentSessionId()
            ?: "android-${SystemClock.elapsedRealtimeNanos()}"
        val mode = call.argument<Int>("mode") ?: 2
        val audioType = call.argument<Int>("audioType") ?: 2
        val strategy = call.argument<Int>("strategy") ?: 0
        // Read as Number because a Dart int can arrive as Integer or Long.
        val generation = call.argument<Number>("generation")?.toLong() ?: 0L
        // Configured before entering, so writes that arrive right after a successful enter are
        // already tracked.
        configureTranslateAudioDrainTracking(mode, audioType, strategy)
        val code = jieliTranslationCoordinator.enter(sessionId, mode, audioType, strategy, generation)
        // After a successful enter the current device volume is applied to the device again.
        if (code == 0 && ::deviceVolumeSync.isInitialized) {
            deviceVolumeSync.reapplyCurrentVolumeToDevice()
        }
        mainHandler?.post(ResultIntTask(result, code, 2))
    }

    private fun exitTranslateModeCall(call: MethodCall, result: Result) {
        val sessionId = call.argument<String>("sessionId")
            ?: jieliTranslationCoordinator.currentSessionId()
            ?: "android-${SystemClock.elapsedRealtimeNanos()}"
        JL_Log.e(tag, "exitTranslateMode" + translationOp?.translationMode?.mode)
        // The coordinator returns its code synchronously; the device-side exit completes later
        // through the adapter.
        val code = jieliTranslationCoordinator.exit(sessionId)
        mainHandler?.post(ResultIntTask(result, code, 0))
    }

    private fun sendTranslateDataCall(call: MethodCall): Any {
        val sessionId = call.argument<String>("sessionId")
            ?: jieliTranslationCoordinator.currentSessionId()
            ?: "android-${SystemClock.elapsedRealtimeNanos()}"
        val audio = call.argument<ByteArray>("audio")
        // audioType is required: when it is missing, `!!` throws and executeAsyncTaskWithResult
        // replies ASYNC_ERROR.
        val audioType = call.argument<Number>("audioType")!!.toInt()
        val dataSource = call.argument<Int>("dataSource")
        return if (audio != null) {
            jieliTranslationCoordinator.write(sessionId, audio, audioType, dataSource)
        } else {
            -1
        }
    }

    private fun configureMixedRcspOnWorker(result: Result) {
        try {
            // Multi-device use, no device auth, nameless devices kept, priority 1 and a 20 000 ms
            // timeout; a failure replies CONFIGURE_ERROR instead of 0.
            val option =
                BluetoothOption.createDefaultOption()
                    .setPriority(1)
                    .setSkipNoNameDev(false)
                    .setUseMultiDevice(true)
                    .setUseDeviceAuth(false)
                    .setTimeoutMs(20 * 1000)
            RCSPController.getInstance().configure(option)
            mainHandler?.post(ResultCallbackTask(result, 0))
        } catch (e: Exception) {
            mainHandler?.post(ResultErrorTask(result, e, 0))
        }
    }

    private fun connectScanDeviceCall(address: String): Any? {
        return connectScanDevice(address)
    }

    private fun reconnectHistoryCall(address: String?, result: Result) {
        // The callback's Void? return type is why the lambda ends with null.
        reconnectHistory(address) { code ->
            mainHandler?.post(ResultIntTask(result, code, 1))
            null
        }
    }

    /**
     * Disconnects every connected device whose name and address both match, skipping nameless
     * ones. Returns 0 if at least one matched, otherwise -1.
     */
    private fun disconnectDeviceCall(call: MethodCall): Int {
        val name = call.argument<String>("name")
        val address = call.argument<String>("address")
        var target = false
        for (tmp in btManager.connectedDeviceList) {
            if (tmp.name == null || tmp.name.isEmpty() || tmp.name.isEmpty()) {
                continue
            }
            if (tmp.name == name && tmp.address == address) {
                target = true
                btManager.disconnect(tmp)
            }
        }
        return if (target) 0 else -1
    }

    /**
     * Same matching as disconnectDeviceCall, but it switches the active device instead of
     * disconnecting.
     */
    private fun switchDeviceCall(call: MethodCall): Int {
        val name = call.argument<String>("name")
        val address = call.argument<String>("address")
        var target = false
        for (tmp in btManager.connectedDeviceList) {
            if (tmp.name == null || tmp.name.isEmpty()) {
                continue
            }
            if (tmp.name == name && tmp.address == address) {
                target = true
                btManager.switchConnectedDevice(tmp)
            }
        }
        return if (target) 0 else -1
    }

    /**
     * Both fields come from the SDK's using device, so with no device the access throws and the
     * caller replies ASYNC_ERROR.
     */
    private fun describeUsingDevice(): Any? {
        val `object` = HashMap<String, Any?>()
        `object`["name"] = RCSPController.getInstance().usingDevice.name
        `object`["address"] = RCSPController.getInstance().usingDevice.address
        return `object`
    }

    /**
     * The using device is always the first entry, followed by every device in btManager's
     * connected list as it stands.
     */
    private fun listConnectedDevices(): Any? {
        val list = ArrayList<Map<String, Any?>>()
        var `object` = HashMap<String, Any?>()
        `object`["name"] = RCSPController.getInstance().usingDevice.name
        `object`["address"] = RCSPController.getInstance().usingDevice.address
        list.add(`object`)
        for (tmp in btManager.connectedDeviceList) {
            `object` = HashMap<String, Any?>()
            `object`["name"] = tmp.name
            `object`["address"] = tmp.address
            list.add(`object`)
        }
        return list
    }

    private fun listHistoryDevices(): Any? {
        val list = ArrayList<Map<String, Any?>>()
        for (historyDevice in getHistoryList()) {
            val history = historyDevice.history
            val `object` = HashMap<String, Any?>()
            `object`["name"] = history.name
            `object`["address"] = history.address
            // Only connection code 1 counts as connected; a device that is still connecting (3) is
            // reported as false.
            `object`["connected"] = 1 == historyDevice.connection
            list.add(`object`)
        }
        return list
    }

    private fun clearHistoryRecords() {
        btManager.clearHistoryDeviceRecord()
    }

    private fun removeHistoryDeviceByCall(call: MethodCall) {
        val name = call.argument<String>("name")
        val address = call.argument<String>("address")
        // Connection status is not loaded here because only name and address are compared. Every
        // matching entry is removed, and the callback reports each removal.
        for (historyDevice in getHistoryList(false)) {
            val tmpDevice = historyDevice.history
            if (tmpDevice.name == name && tmpDevice.address == address) {
                btManager.removeHistoryDevice(
                    tmpDevice,
                    HistoryDeviceCallback(this),
                )
            }
        }
    }

    /**
     * Requires an OTA manager. canStartJieliOtaOperation is given the OTA connection state, the
     * using device's address, the owner identity and whether an operation is already active, and
     * -1 is returned when it refuses.
     */
    private fun startJieliOtaOperation(
        ownerIdentity: String,
        operationId: String,
        stableDeviceIdentity: String,
        filePath: String,
    ): Any {
        val usingDevice = RCSPController.getInstance().usingDevice
        val ota = otaManager ?: return -1
        if (
            !canStartJieliOtaOperation(
                ota.isConnectedDevice,
                usingDevice?.address,
                ownerIdentity,
                activeJieliOtaOperation != null,
            )
        ) {
            return -1
        }
        val context = JieliOtaOperationContext(
            operationId,
            ownerIdentity,
            stableDeviceIdentity,
        )
        // Stored before startOTA so that the first events from the callback already pass the
        // operation-id filter in sendJieliOtaOperationEvent.
        activeJieliOtaOperation = context
        val option: BluetoothOTAConfigure? = ota.getBluetoothOption()
        option?.setFirmwareFilePath(filePath)
        ota.startOTA(JieliOtaCallback(this, context))
        return 0
    }

    /**
     * Runs on the main thread. Events whose "operation_id" differs from the active operation are
     * dropped, and a terminal event clears the active operation so a new one can start.
     */
    fun sendJieliOtaOperationEvent(
        event: HashMap<String, Any>,
        terminal: Boolean,
    ) {
        mainHandler?.post(TaskRunner(this, event, terminal, 1))
    }

    /**
     * With no OTA manager or no connected device, it returns -1; otherwise "otaFile" is required
     * and its path is set on the OTA options before starting, and it returns 0.
     */
    private fun startOtaFromCall(call: MethodCall, result: Result): Int {
        if (otaManager == null || otaManager!!.isConnectedDevice.not()) {
            return -1
        }
        val filePath = call.argument<String>("otaFile")
        val file = File(filePath!!)
        if (file.exists()) {
            file.length()
        }
        otaManager?.getBluetoothOption()?.setFirmwareFilePath(filePath)
        otaManager?.startOTA(OtaStatusRelay(this))
        return 0
    }

    /**
     * Expects a list of maps with Int keyNum, action and function values. Any cast or parse
     * failure is swallowed, so the caller still gets 0.
     */
    private fun configKeySettingsCall(call: MethodCall) {
        try {
            val arguments = call.arguments as List<Map<String, Any?>>
            val keySettingsList = parseKeySettingsList(arguments)

            RCSPController.getInstance().configKeySettings(
                RCSPController.getInstance().usingDevice,
                keySettingsList,
                KeySettingsCallback(this),
            )
        } catch (e: Exception) {
            // Invalid key settings are ignored.
        }
    }

    /**
     * The arguments' toString() is parsed as JSON, so the Dart side has to send a JSON string.
     * parseEqInfo yields null when it does not parse.
     */
    private fun configEqInfoFromCall(call: MethodCall) {
        val json = call.arguments.toString()
        val ei = parseEqInfo(json)
        RCSPController.getInstance()
            .configEqInfo(RCSPController.getInstance().usingDevice, ei, EqConfigCallback(this))
    }

    private fun getEqInfoCall() {
        // Reads from btManager's connected device rather than the RCSP using device; the result
        // reaches Dart through the onEqChange event.
        RCSPController.getInstance()
            .getEqInfo(btManager.connectedDevice, EqInfoCallback(this))
    }

    /**
     * Calls invokeMethod directly, so it must be called on the main thread. The audio is sent as a
     * list of byte values, and dataSource may be null.
     */
    fun sendTranslateData(device: BluetoothDevice, audioData: ByteArray, dataSource: Int? = null) {
        try {
            val deviceMap = HashMap<String, Any?>()
            deviceMap["name"] = device.name
            deviceMap["address"] = device.address

            val arg = HashMap<String, Any?>()
            arg["device"] = deviceMap
            arg["audioData"] = audioData.toList()
            arg["dataSource"] = dataSource
            channel.invokeMethod("onTranslateData", arg)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun buildTranslationMode(mode: Int, audioType: Int, strategy: Int): TranslationMode {
        // The third and fourth constructor values are fixed at 1 and 16000 for every mode; only
        // mode, audio type and recording strategy vary.
        return TranslationMode(mode, audioType, 1, 16000).setRecordingStrategy(strategy)
    }

    /**
     * Example: mode 2, audioType 2, strategy 0 enables tracking, while mode 1 or strategy 1
     * disables it. Either way, earlier tracking is discarded.
     */
    private fun configureTranslateAudioDrainTracking(mode: Int, audioType: Int, strategy: Int) {
        translateAudioDrainEnabled = mode == 2 && audioType == 2 && strategy == 0
        resetTranslateAudioDrainTracking()
    }

    /**
     * Removes the pending completion from the worker queue. When there is no worker handler the
     * reference is still dropped, and the tracker forgets all recorded writes.
     */
    fun resetTranslateAudioDrainTracking() {
        val pendingRunnable = translateAudioDrainCompletionRunnable
        if (pendingRunnable != null) {
            workerHandler?.removeCallbacks(pendingRunnable)
        }
        translateAudioDrainCompletionRunnable = null
        translateAudioDrainTracker.reset()
    }

    /**
     * Each accepted write replaces the pending completion with one delayed by the tracker's
     * delayMs. The completion therefore fires only once writes stop for that long. A null snapshot
     * leaves any earlier pending completion in place.
     */
    private fun scheduleTranslateAudioDrainCompletion(
        audioType: Int,
        byteCount: Int,
        source: Int?,
    ) {
        // Only non-empty type-2 audio counts, and only while drain tracking is enabled.
        if (
            translateAudioDrainEnabled.not() ||
            audioType != 2 ||
            byteCount <= 0
        ) {
            return
        }
        val handler = workerHandler
            ?: return
        val nowMs = SystemClock.elapsedRealtime()
        translateAudioDrainTracker.recordWrite(
            byteCount,
            audioType,
            nowMs,
        )
        val delaySnapshot =
            translateAudioDrainTracker.completionSnapshot(nowMs)
                ?: return
        translateAudioDrainCompletionRunnable?.let(handler::removeCallbacks)
        val completionRunnable = SnapshotLevelTask(this, delaySnapshot, source, 1)
        translateAudioDrainCompletionRunnable = completionRunnable
        handler.postDelayed(completionRunnable, delaySnapshot.delayMs)
    }

    /**
     * Sends "onTranslateAudioDecodeComplete" with the device, the code and the optional data
     * source; it is called on the main thread by the drain completion.
     */
    private fun sendTranslateAudioDecodeComplete(device: BluetoothDevice, code: Int,source: Int?=null) {
        try {
            val deviceMap = HashMap<String, Any?>()
            deviceMap["name"] = device.name
            deviceMap["address"] = device.address

            val arg = HashMap<String, Any?>()
            arg["device"] = deviceMap
            arg["code"] = code
            arg["dataSource"] = source

            channel.invokeMethod("onTranslateAudioDecodeComplete", arg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A null device yields an empty device map, and a null message becomes an empty string.
     */
    fun sendTranslateError(device: BluetoothDevice?, code: Int, message: String?) {
        try {
            val deviceMap = HashMap<String, Any?>()
            device?.let {
                deviceMap["name"] = it.name
            }
            device?.let {
                deviceMap["address"] = it.address
            }

            val arg = HashMap<String, Any?>()
            arg["device"] = deviceMap
            arg["code"] = code
            arg["message"] = message ?: ""

            channel.invokeMethod("onTranslateError", arg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sendTranslateMode(device: BluetoothDevice?, mode: TranslationMode) {
        try {
            val deviceMap = HashMap<String, Any?>()
            // A null device throws here; the catch prints it and no event is sent.
            deviceMap["name"] = device!!.name
            deviceMap["address"] = device.address

            val arg = HashMap<String, Any?>()
            arg["device"] = deviceMap
            arg["mode"] = mode.mode
            arg["audioType"] = mode.audioType
            arg["sampleRate"] = mode.sampleRate
            arg["channel"] = mode.channel

            channel.invokeMethod("onTranslateMode", arg)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Each value is cast to Int, so a missing or non-Int entry throws ClassCastException or
     * NullPointerException; configKeySettingsCall swallows that.
     */
    private fun parseKeySettingsList(keySettingsList: List<Map<String, Any?>>): List<ADVInfoResponse.KeySettings> {
        val resultList = ArrayList<ADVInfoResponse.KeySettings>()
        for (item in keySettingsList) {
            val keySettings = ADVInfoResponse.KeySettings()
            keySettings.keyNum = item["keyNum"] as Int
            keySettings.action = item["action"] as Int
            keySettings.function = item["function"] as Int
            resultList.add(keySettings)
        }
        return resultList
    }

    /**
     * Missing "value" or "freqs" arrays become empty arrays, and malformed JSON returns null.
     */
    private fun parseEqInfo(json: String): EqInfo? {
        try {
            val jsonObject = JSONObject(json)
            val mode = jsonObject.optInt("mode", 0)
            val dynamic = jsonObject.optBoolean("dynamic", false)
            jsonObject.optInt("count", 10)
            val valueArray = jsonObject.optJSONArray("value")
            val value = parseJsonArrayToByteArray(valueArray)
            val freqsArray = jsonObject.optJSONArray("freqs")
            val freqs = parseJsonArrayToIntArray(freqsArray)

            val eqInfo = EqInfo(mode, value, freqs)
            eqInfo.setDynamic(dynamic)

            return eqInfo
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Non-numeric entries become 0, and values are truncated to a byte; for example 300 becomes 44
     * and -3 stays -3.
     */
    private fun parseJsonArrayToByteArray(jsonArray: JSONArray?): ByteArray {
        if (jsonArray == null) return byteArrayOf()
        val list = mutableListOf<Byte>()
        for (i in 0 until jsonArray.length()) {
            list.add(jsonArray.optInt(i, 0).toByte())
        }
        return list.toByteArray()
    }

    private fun parseJsonArrayToIntArray(jsonArray: JSONArray?): IntArray {
        if (jsonArray == null) return intArrayOf()
        val list = mutableListOf<Int>()
        for (i in 0 until jsonArray.length()) {
            list.add(jsonArray.optInt(i, 0))
        }
        return list.toIntArray()
    }

    /**
     * Replies 0 when the task returns and ASYNC_ERROR with the exception message when it throws;
     * both replies are posted to the main thread. Without a worker handler nothing runs and no
     * reply is sent.
     */
    private fun executeAsyncTask(task: () -> Any?, result: Result) {
        workerHandler?.post(FunctionResultTask(task, this, result, 1))
    }


    /**
     * Same as executeAsyncTask, but the task's return value, which may be null, becomes the reply.
     */
    private fun executeAsyncTaskWithResult(task: () -> Any?, result: Result) {
        workerHandler?.post(FunctionResultTask(task, this, result, 0))
    }

    /**
     * Only the upper bound is clamped: 1.2 is sent as 1.0, and negative values pass through
     * unchanged.
     */
    fun emitSystemOutputVolumeChanged(normalizedVolume: Double) {
        channel.invokeMethod(
            "onSystemOutputVolumeChanged",
            mapOf("value" to normalizedVolume.coerceAtMost(1.0)),
        )
    }

    fun emitCommunicationVolumeChanged(normalizedVolume: Double) {
        channel.invokeMethod(
            "onCommunicationVolumeChanged",
            mapOf("value" to normalizedVolume.coerceAtMost(1.0)),
        )
    }

    fun emitDeviceVolumeChanged(normalizedVolume: Double) {
        channel.invokeMethod(
            "onDeviceVolumeChanged",
            mapOf("value" to normalizedVolume.coerceAtMost(1.0)),
        )
    }

    private fun adjustConnectedDeviceVolume(
        normalizedVolume: Double,
        onSuccess: (Double) -> Unit,
        onError: (String, String?, Any?) -> Unit,
    ) {
        // Keep Jieli IO off the caller's thread. Error callbacks from the worker are posted to
        // the main thread, while the actual adjustVolume request stays on the worker.
        val handler = workerHandler
        // This error is reported on the caller's thread, unlike the later ones, which are posted
        // to the main thread.
        if (handler == null) {
            onError("NO_WORKER", "Bluetooth worker is not ready", null)
            return
        }
        handler.post {
            try {
                val controller = RCSPController.getInstance()
                val device = controller.usingDevice
                if (!controller.isDeviceConnected(device)) {
                    mainHandler?.post(SwitchedVolumeSyncTask(2, onError))
                    return@post
                }
                // The maximum is at least 1, so a device reporting 0 is treated as 1. The target
                // is the rounded product clamped to 0..max; for example 0.5 with max 15 rounds 7.5
                // to 8, and -0.2 gives -3, which is clamped to 0.
                val maxVolume = controller.deviceInfo.getMaxVol().coerceAtLeast(1)
                val targetVolume = Math.round(normalizedVolume.coerceAtMost(1.0) * maxVolume)
                    .toInt()
                    .coerceIn(0, maxVolume)
                controller.adjustVolume(
                    device,
                    targetVolume,
                    DeviceVolumeChangeCallback(
                        this,
                        onSuccess,
                        targetVolume,
                        maxVolume,
                        onError,
                    ),
                )
            } catch (e: Exception) {
                mainHandler?.post(ObjectPairTask(1, onError, e))
            }
        }
    }

    /**
     * Any numeric volume is accepted; a missing one is rejected at once. On success the system
     * volume is synced, an onDeviceVolumeChanged event is sent and the reply is 0; errors go to
     * result.error.
     */
    private fun handleSetDeviceVolume(call: MethodCall, result: Result) {
        val normalizedVolume = call.argument<Number>("volume")?.toDouble()
        if (normalizedVolume == null) {
            result.error("INVALID_ARGUMENT", "volume is required", null)
            return
        }
        adjustConnectedDeviceVolume(
            normalizedVolume = normalizedVolume,
            onSuccess = ResultValueFunction(this, result, 1) as (Double) -> Unit,
            onError = VolumeErrorResult(result),
        )
    }

    /**
     * A new worker thread is started on every attach, and cleanupHandlers quits it on detach.
     */
    private fun initHandlers() {
        workerThread = HandlerThread("BluetoothManagerWorkerThread").apply {
            start()
        }
        workerHandler = Handler(workerThread!!.looper)
        mainHandler = Handler(Looper.getMainLooper())
    }

    /**
     * Order matters: queued worker tasks are removed first so pending calls do not run, disposal
     * runs on the worker or inline, quitSafely lets it finish, and the join waits for the thread.
     * The join is skipped when this already is the worker thread, because a thread cannot wait for
     * itself to end.
     */
    private fun cleanupHandlers() {
        // Dispose the translation runtime on the worker thread, or inline when that is not possible.
        translateAudioDrainEnabled = false
        resetTranslateAudioDrainTracking()
        val worker = workerHandler
        worker?.removeCallbacksAndMessages(null)
        val disposeRuntime = SwitchedVolumeSyncTask(1, this)
        val onWorker = worker != null && Looper.myLooper() == worker.looper
        val dispatched = !onWorker && worker?.post(disposeRuntime) == true
        if (!dispatched) {
            disposeRuntime.run()
        }
        workerThread?.quitSafely()
        if (!onWorker) {
            try {
                // Wait for the worker thread to finish its remaining work.
                workerThread?.join()
            } catch (_: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        }
        workerHandler = null
        workerThread = null
        // Posted replies and events that have not run yet are discarded along with the handler.
        mainHandler?.removeCallbacksAndMessages(null)
        mainHandler = null
    }

    /**
     * The coordinator is disposed only if it was ever created. The finally block always resets the
     * init gate and releases the TranslationImpl without sending a mode exit to the device.
     */
    private fun cleanupHandlersOnWorker() {
        try {
            if (jieliTranslationCoordinatorDelegate.isInitialized()) {
                jieliTranslationCoordinatorDelegate.value.dispose()
            }
        } catch (_: RuntimeException) {
            // Disposal failures must not block teardown.
        } finally {
            translationInitGate.reset()
            val operation = translationOp
            translationOp = null
            if (operation != null) {
                releaseTranslationOperationWithoutExitingMode(operation, "engineDetached")
            }
        }
    }

    /**
     * Throws when the release is incomplete, which initTranslateOnWorker turns into a -1 result
     * for the pending init.
     */
    private fun abandonFailedTranslationOperation(operation: TranslationImpl) {
        if (
            releaseTranslationOperationWithoutExitingMode(
                operation,
                "failedOwnerAbandoned",
            ).not()
        ) {
            throw IllegalStateException("Failed to release uninitialized TranslationImpl")
        }
    }

    /**
     * Each step runs even if an earlier one failed. The result is true only when stopping
     * translation (if it was working) and unregistering the callback both succeeded and
     * operation.release() did not throw.
     */
    private fun releaseTranslationOperationWithoutExitingMode(
        operation: TranslationImpl,
        reason: String,
    ): Boolean {
        var released = false
        var resourceReleased = false
        try {
            if (mAITranslationImpl.isWorking) {
                mAITranslationImpl.stopTranslating()
            }
            resourceReleased = true
        } catch (error: RuntimeException) {
        }
        try {
            RCSPController.getInstance().getRcspOp().unregisterOnRcspCallback(operation.eventCallback)
        } catch (error: RuntimeException) {
            resourceReleased = false
        }
        try {
            operation.release()
            released = resourceReleased
        } catch (error: RuntimeException) {
        }
        return released
    }

    /**
     * "init" always turns on the SDK log, the OTA log and OTA log-file saving, whatever "setLog"
     * set before.
     */
    private fun initTranslationRuntime() {
        JL_Log.configureLog(mContext, true, true)
        OtaLog.setLog(true)
        OtaLog.setIsSaveLogFile(mContext, true)
        ensureInitialized()
    }

    /**
     * Idempotent: the RCSP controller is set up only once, and the btManager guard keeps listeners
     * from being registered twice. connectScanDevice also calls it, so a connect can run before
     * "init".
     */
    private fun ensureInitialized() {
        if (!RCSPController.isInit()) {
            val option = BluetoothOption.createDefaultOption()
            option.setUseMultiDevice(true)
            option.setSkipNoNameDev(false)
            RCSPController.init(mContext, option)
        }
        if (::btManager.isInitialized) {
            return
        }
        btManager = RCSPController.getInstance().bluetoothManager
        btManager.addEventListener(btCallback)
        btOp = btManager.bluetoothOperation
        // The event task sends its own events over the same channel; it is also registered as an
        // RCSP event callback.
        rcspEventHandleTask = RcspEventHandleTask(channel, RCSPController.getInstance())
        RCSPController.getInstance().addBTRcspEventCallback(rcspEventHandleTask)
        otaManager = OTAManager(mContext)
        // The registered OTA callback only forwards to the base implementation.
        otaManager!!.registerBluetoothCallback(object : BtEventCallback() {
            override fun onConnection(device: BluetoothDevice?, status: Int) {
                super.onConnection(device, status)
            }

            override fun onError(error: BaseError?) {
                super.onError(error)
            }
        })


    }

    /**
     * The flag is cleared first so that dispatchOnWorker drops any work from here on. The handler
     * is detached before cleanup so no new calls arrive during teardown.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        translationRuntimeAttached = false
        if (::systemOutputVolumeObserver.isInitialized) {
            systemOutputVolumeObserver.stop()
        }
        if (::deviceVolumeSync.isInitialized) {
            deviceVolumeSync.stop()
        }
        // The SDK outlives the engine, so its listeners must not keep calling this channel.
        if (::btManager.isInitialized) {
            onCleared()
            RCSPController.getInstance().removeBTRcspEventCallback(rcspEventHandleTask)
        }

        channel.setMethodCallHandler(null)
        cleanupHandlers()
    }

    /**
     * A null device gives null without touching btManager.
     */
    fun getDeviceInfo(device: BluetoothDevice?): DeviceInfo? {
        if (device == null) return null
        return btManager.getDeviceInfo(device)
    }

    /**
     * Compares addresses by exact string equality and skips entries without an address, so a null
     * argument never matches.
     */
    fun getHistoryDevice(address: String?): HistoryBluetoothDevice? {
        val list = btManager.historyBluetoothDeviceList
        for (tmp in list) {
            if (tmp.address == null || tmp.address.isEmpty()) {
                continue
            }
            if (tmp.address == address) {
                return tmp
            }
        }
        return null

    }

    /**
     * Returns an empty list while Bluetooth is off. With loadConnectionStatus false, each entry
     * keeps its default connection value.
     */
    fun getHistoryList(loadConnectionStatus: Boolean = true): List<HistoryDevice> {
        val list: MutableList<HistoryDevice> = ArrayList()
        if (!BluetoothUtil.isBluetoothEnable()) {
            return list
        }
        for (d in btManager.historyBluetoothDeviceList) {
            val historyDevice = HistoryDevice(d)
            if (loadConnectionStatus) {
                historyDevice.connection = getDeviceConnection(historyDevice.device)
            }
            list.add(historyDevice)
        }
        return list
    }

    /**
     * A null history list counts as no match. Matching uses the SDK's isMatchDevice rather than
     * plain string equality.
     */
    private fun isHistoryDevice(device: BluetoothDevice): Boolean {
        val historyList = btManager.historyBluetoothDeviceList ?: return false
        for (history in historyList) {
            if (btManager.isMatchDevice(history.address, device.address)) {
                return true
            }
        }
        return false
    }

    fun isConnected(device: BluetoothDevice): Boolean {
        return btManager.isConnectedBtDevice(device)
    }

    fun isBleConnected(device: BluetoothDevice): Boolean {
        return btOp.isConnectedBLEDevice(device)
    }

    fun isSppConnected(device: BluetoothDevice): Boolean {
        return btOp.isConnectedSppDevice(device)
    }

    /**
     * Connected is checked before connecting, so a device that is both reports 1.
     */
    fun getDeviceConnection(device: BluetoothDevice?): Int {
        return if (device == null) 0
        else if (isConnected(device)) 1
        else if (BluetoothUtil.deviceEquals(device, btOp.connectingDevice))
            3
        else 0
    }

    /**
     * A history reconnect in progress also counts as scanning.
     */
    fun isScanning(): Boolean {
        return btOp.isScanning || btManager.isReconnecting
    }

    fun isConnecting(): Boolean {
        return btOp.isConnecting
    }

    private fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(mContext, permission) ==
            PackageManager.PERMISSION_GRANTED
    }

    /**
     * The legacy BLUETOOTH permission is always required, and BLUETOOTH_CONNECT is also required
     * from API 31 (S). For example, API 30 needs only BLUETOOTH.
     */
    private fun hasSppConnectPermissions(): Boolean {
        val hasLegacyBluetooth = hasPermission(Manifest.permission.BLUETOOTH)
        val hasPlatformConnectPermission =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                hasPermission(Manifest.permission.BLUETOOTH_CONNECT)
        return hasLegacyBluetooth && hasPlatformConnectPermission
    }

    /**
     * Always scans for 10 000 ms and reports success only for code 0.
     */
    fun startScan(): Boolean {
        scanTime += 1
        val code = btManager.scan(10000) // 10 seconds
        return code == 0
    }

    fun stopScan(): Int {
        return btManager.stopScan()
    }

    /**
     * Returns -1 when permissions are missing, when the address gives no remote device, or when
     * connect throws SecurityException. A result of 0 only means the connect request was issued.
     */
    fun connectScanDevice(address: String): Int {
        ensureInitialized()
        if (!hasSppConnectPermissions()) {
            return -1
        }
        val dev = BluetoothUtil.getRemoteDevice(address)
        return if (dev == null) {
            -1
        } else {
            try {
                btManager.connect(dev, 1)
                0
            } catch (e: SecurityException) {
                -1
            }
        }
    }

    /**
     * Does nothing when the address does not resolve to a remote device.
     */
    fun disconnectDevice(mac: String) {
        val dev = BluetoothUtil.getRemoteDevice(mac)
        dev ?: return
        btManager.disconnect(dev)
    }

    /**
     * Looks up the history entry by exact address. When none is found, onResult gets -1 at once.
     * Otherwise scanning is stopped and the SDK reconnect is started with a 40 000 ms timeout, and
     * the callback reports the outcome.
     */
    fun reconnectHistory(address: String?, onResult: ((Int) -> Void?)?) {
        val history = getHistoryDevice(address)
        if (history != null) {
            val dev = BluetoothUtil.getRemoteDevice(address)
            if (dev != null) {
                stopScan()
                btOp.reconnectHistoryBluetoothDevice(
                    history,
                    40000L,
                    ReconnectHistoryListener(onResult),
                )
                return
            }
        } else {
            onResult?.invoke(-1)
        }
    }

    /**
     * Null names and addresses become empty strings, and rssi is 0 when no scan message is given.
     */
    private fun sendDiscoveryDevices(device: BluetoothDevice, bleScanMessage: BleScanMessage?) {
        try {
            val deviceMap = HashMap<String, Any?>()
            deviceMap["name"] = device.name ?: ""
            deviceMap["address"] = device.address ?: ""
            deviceMap["connected"] = isConnected(device)
            if (bleScanMessage != null) {
                deviceMap["rssi"] = bleScanMessage.getRssi()
            } else {
                deviceMap["rssi"] = 0
            }
            channel.invokeMethod("discoveryDevices", deviceMap)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dart gets both a connected flag, true only for status 1, and the raw status code.
     */
    private fun sendConnectState(device: BluetoothDevice?, status: Int) {
        try {
            val deviceMap = HashMap<String, Any?>()
            deviceMap["name"] = device?.name ?: ""
            deviceMap["address"] = device?.address ?: ""
            deviceMap["connected"] = status == 1

            val arg = HashMap<String, Any?>()
            arg["device"] = deviceMap
            arg["connect_status"] = status
            println("connect_status=====>" + status)
            channel.invokeMethod("onConnection", arg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sent only for final bond states, since onBondStatus filters out bonding.
     */
    private fun sendBondState(device: BluetoothDevice, status: Int) {
        try {
            val deviceMap = HashMap<String, Any?>()
            deviceMap["name"] = device.name ?: ""
            deviceMap["address"] = device.address ?: ""

            val arg = HashMap<String, Any?>()
            arg["device"] = deviceMap
            arg["bond_status"] = status
            channel.invokeMethod("onBondStatus", arg)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Wraps the callback's function name and its argument map together with whatever device fields
     * are known.
     */
    fun sendOTAStatus(device: BluetoothDevice?, function: String, arg: Map<String, Any?>) {
        try {
            val deviceMap = HashMap<String, Any?>()
            device?.run {
                deviceMap["name"] = this.name
            }
            device?.run {
                deviceMap["address"] = this.address
            }

            val event = HashMap<String, Any?>()
            event["device"] = deviceMap
            event["function"] = function
            event["arg"] = arg
            channel.invokeMethod("onOTAStatus", event)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Pushes a system volume change to the device. Errors are ignored, and success only emits an
     * onDeviceVolumeChanged event.
     */
    fun syncDeviceVolumeFromSystem(normalizedVolume: Double) {
        adjustConnectedDeviceVolume(
            normalizedVolume = normalizedVolume,
            onSuccess = DeviceVolumeEmitter(this),
            onError = { _, _, _ ->
            },
        )
    }

    /**
     * Returns btManager's connected device, which onDiscovery uses to decide whether to
     * auto-connect.
     */
    fun getUsingDevice(): BluetoothDevice? {
        return btManager.connectedDevice
    }

    /**
     * Formats each byte as two upper-case hex digits separated by spaces; for example bytes 0x0A
     * and -1 give "0A FF". It is declared inside the class, so only this class can call it.
     */
    /**
     * Static entry points of the dispatcher classes of this package (ManagerQueryInvoker,
     * MethodCallInvoker, FunctionResultTask, ResultCallbackTask and the others), which carry the
     * work and the replies of this class to its worker and main threads.
     */
    companion object {
        /**
         * Addresses are reported with colons removed and in lower case; for example "12:AB:34" becomes
         * "12ab34".
         */
        @JvmStatic
        fun deviceInfoMap(): Map<String, Any?> {
            val info: TargetInfoResponse = RCSPController.getInstance().deviceInfo
            val map = HashMap<String, Any?>()
            map["versionName"] = info.getVersionName()
            map["versionCode"] = info.getVersionCode()
            map["protocolVersion"] = info.getProtocolVersion()
            map["edrAddr"] = info.getEdrAddr().replace(":", "").lowercase(Locale.ROOT)
            map["bleAddr"] = info.getBleAddr().replace(":", "").lowercase(Locale.ROOT)
            map["edrStatus"] = info.getEdrStatus()
            map["name"] = info.getName()
            map["license"] = info.getLicense()
            map["volume"] = info.getVolume()
            map["maxVol"] = info.getMaxVol()
            map["quantity"] = info.getQuantity()
            map["sdkType"] = info.getSdkType()
            return map
        }

        /**
         * If the default bell list is not cached, it is read and BluetoothManagerBellListCallback
         * receives it; otherwise the first bell is auditioned with type and dev 0. When the device is
         * not connected, nothing is sent and 0 is still returned.
         */
        @JvmStatic
        fun auditionAlarmBellCall(): Any? {
            try {
                val usingDevice: BluetoothDevice = RCSPController.getInstance().usingDevice
                if (RCSPController.getInstance().isDeviceConnected(usingDevice)) {
                    val deviceInfo = RCSPController.getInstance().deviceInfo
                    if (null == deviceInfo.alarmDefaultBells) {
                        RCSPController.getInstance().readAlarmDefaultBellList(
                            usingDevice,
                            AuditionAlarmCallback(Ref.ObjectRef<DeviceInfo>().apply { element = deviceInfo }, usingDevice),
                        )
                    } else {
                        val defaultAlarmBells: List<DefaultAlarmBell> =
                            deviceInfo.alarmDefaultBells
                        val auditionParam = AuditionParam()
                        auditionParam.type = 0.toByte()
                        auditionParam.dev = 0.toByte()
                        // An empty bell list makes get(0) throw, and the catch below turns that into
                        // -1.
                        auditionParam.cluster = defaultAlarmBells.get(0).getIndex()
                        auditionParam.name = defaultAlarmBells.get(0).getName()
                        RCSPController.getInstance().auditionAlarmBell(usingDevice, auditionParam, null)
                    }
                    return 0
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return -1
            }
            return 0
        }

        @JvmStatic fun listConnectedDevices(m: BluetoothManager): Any? = m.listConnectedDevices()
        @JvmStatic fun describeUsingDevice(m: BluetoothManager): Any? = m.describeUsingDevice()
        @JvmStatic fun loadEqInfo(m: BluetoothManager): Any = m.getEqInfoCall()
        @JvmStatic fun enableLogging(m: BluetoothManager): Any = m.initTranslationRuntime()
        @JvmStatic fun stopBtScan(m: BluetoothManager): Any = m.stopScan()
        @JvmStatic fun clearHistoryRecords(m: BluetoothManager): Any = m.clearHistoryRecords()
        @JvmStatic fun listHistoryDevices(m: BluetoothManager): Any? = m.listHistoryDevices()

        @JvmStatic
        fun refreshAdvInfo(m: BluetoothManager): Any {
            // The declared non-null type makes Kotlin throw if the SDK has no using device;
            // executeAsyncTask turns that into ASYNC_ERROR.
            val usingDevice: BluetoothDevice = RCSPController.getInstance().usingDevice
            return m.rcspEventHandleTask.getAdvInfo(usingDevice)
        }

        // Argument order: the native adapter, three emitters that post events to the main thread,
        // the worker scheduler, and a diagnostics sink that discards everything.
        @JvmStatic
        fun createTranslationCoordinator(m: BluetoothManager): Any =
            JieliTranslationCoordinator(
                m.AndroidTranslationNativeAdapter(),
                JieliTranslationEventForwarder(m),
                WorkerHandlerWriteScheduler(m),
                JieliCallPcmFrameForwarder(m),
                JieliCallCodecEventForwarder(m),
                { _ ->
                    // Coordinator diagnostics are not forwarded.
                },
            )

        @JvmStatic
        fun createCallMethodDispatcher(m: BluetoothManager): Any = JieliCallMethodDispatcher(m.jieliTranslationCoordinator)

        @JvmStatic fun requestTranslationInit(m: BluetoothManager, r: Result) = m.initTranslateOnWorker(r)
        @JvmStatic fun stopAlarmBellCall(m: BluetoothManager, r: Result) = m.stopPlayAlarmBellOnWorker(r)
        @JvmStatic fun queryCurrentVoiceMode(m: BluetoothManager, r: Result) = m.getVoiceModeOnWorker(r)
        @JvmStatic fun observeVoiceModes(m: BluetoothManager, r: Result) = m.getAllVoiceModesOnWorker(r)
        @JvmStatic fun configureBluetoothOption(m: BluetoothManager, r: Result) = m.configureMixedRcspOnWorker(r)

        @JvmStatic fun switchDeviceCall(m: BluetoothManager, c: MethodCall): Any = m.switchDeviceCall(c)
        @JvmStatic fun writeTranslationAudio(m: BluetoothManager, c: MethodCall): Any = m.sendTranslateDataCall(c)
        @JvmStatic fun configEqInfoFromCall(m: BluetoothManager, c: MethodCall): Any = m.configEqInfoFromCall(c)
        @JvmStatic fun configKeySettingsCall(m: BluetoothManager, c: MethodCall): Any = m.configKeySettingsCall(c)
        @JvmStatic fun scanForDevices(m: BluetoothManager, c: MethodCall): Any = m.startScanCall(c)
        @JvmStatic fun disconnectDeviceCall(m: BluetoothManager, c: MethodCall): Any = m.disconnectDeviceCall(c)
        @JvmStatic fun removeHistoryDeviceByCall(m: BluetoothManager, c: MethodCall): Any = m.removeHistoryDeviceByCall(c)
        @JvmStatic fun connectScanDeviceCall(m: BluetoothManager, address: String): Any? = m.connectScanDeviceCall(address)

        @JvmStatic fun configureAudioOptionCall(m: BluetoothManager, c: MethodCall, r: Result) = m.enterTranslateModeCall(c, r)
        @JvmStatic fun exitTranslateModeCall(m: BluetoothManager, c: MethodCall, r: Result) = m.exitTranslateModeCall(c, r)
        @JvmStatic fun setVoiceModeFromCall(m: BluetoothManager, c: MethodCall, r: Result) = m.setVoiceModeFromCall(c, r)
        @JvmStatic fun setDeviceSettingsMode(m: BluetoothManager, c: MethodCall, r: Result) = m.setWorkMode(c, r)
        @JvmStatic fun connectDeviceCall(m: BluetoothManager, c: MethodCall, r: Result) = m.reconnectHistoryCall(c.argument<String>("address"), r)
        @JvmStatic fun reconnectHistoryCall(m: BluetoothManager, address: String?, r: Result) = m.reconnectHistoryCall(address, r)
        @JvmStatic fun sendRawCommandPayload(m: BluetoothManager, c: MethodCall, r: Result) = m.sendCustomCommandBytes(c, r)

        @JvmStatic fun replyConfigured(r: Result) = r.success(0)
        @JvmStatic fun replyMinusOne(r: Result) = r.success(-1)
        @JvmStatic fun replySuccess(r: Result) = r.success(0)
        @JvmStatic fun replyEmptyList(r: Result) = r.success(emptyList<Map<String, Any?>>())
        @JvmStatic fun replyResult(r: Result, value: Any?) = r.success(value)
        @JvmStatic fun replyInt(r: Result, value: Int) = r.success(value)
        @JvmStatic fun replyEnterResult(r: Result, value: Int) = r.success(value)
        @JvmStatic fun replyExitResult(r: Result, value: Int) = r.success(value)
        @JvmStatic fun replyConfigureError(r: Result, e: Exception) = r.error("CONFIGURE_ERROR", e.message, null)
        @JvmStatic fun replyAsyncFailure(r: Result, e: Exception) = r.error("ASYNC_ERROR", e.message, null)
        @JvmStatic fun replyAsyncError(r: Result, e: Exception) = r.error("ASYNC_ERROR", e.message, null)

        // Without a byte array under "payload", the reply is a map with status 7 and empty
        // response data; nothing is sent to the device.
        @JvmStatic
        fun replyEmptyPayload(r: Result) = r.success(mapOf("status" to 7, "responseData" to ByteArray(0)))

        @JvmStatic
        fun postTranslationInitResult(m: BluetoothManager, r: Result, code: Int): Any {
            try {
                m.mainHandler?.post(ResultIntTask(r, code, 1))
            } catch (e: RuntimeException) {
                // The result can no longer be delivered.
            }
            return Unit
        }

        @JvmStatic
        fun applySystemDeviceVolume(m: BluetoothManager, r: Result, resolvedNormalizedVolume: Double): Any {
            m.deviceVolumeSync.syncSystemVolume(resolvedNormalizedVolume)
            m.emitDeviceVolumeChanged(resolvedNormalizedVolume)
            r.success(0)
            return Unit
        }

        @JvmStatic
        fun notifyNoDevice(onError: (String, String?, Any?) -> Unit) = onError("NO_DEVICE", "Jieli device is not connected", null)

        @JvmStatic
        fun notifyVolumeSetFailed(onError: (String, String?, Any?) -> Unit, e: Exception) = onError("SET_VOLUME_FAILED", e.message, null)

        @JvmStatic fun releaseTranslationResources(m: BluetoothManager) = m.cleanupHandlersOnWorker()

        // Events of an OTA operation that is no longer the active one are dropped.
        @JvmStatic
        fun deliverMap(m: BluetoothManager, event: HashMap<String, Any>, terminal: Boolean) {
            if (m.activeJieliOtaOperation?.operationId != event["operation_id"]) {
                return
            }
            m.channel.invokeMethod("onJieliOtaOperationEvent", event)
            if (terminal) {
                m.activeJieliOtaOperation = null
            }
        }

        @JvmStatic fun startOtaFromCall(m: BluetoothManager, c: MethodCall, r: Result): Any = m.startOtaFromCall(c, r)

        @JvmStatic fun dispatchCodecEvent(m: BluetoothManager, event: Map<String, Any?>) = m.channel.invokeMethod("onJieliCallCodecEvent", event)
        @JvmStatic fun dispatchPcmFrame(m: BluetoothManager, frame: Map<String, Any?>) = m.channel.invokeMethod("onJieliCallPcmFrame", frame)
        @JvmStatic fun dispatchJieliTranslationEvent(m: BluetoothManager, event: Map<String, Any?>) = m.channel.invokeMethod("onJieliTranslationEvent", event)

        @JvmStatic fun invokeWorkerTask(task: () -> Unit) = task()

        @JvmStatic fun notifyIdle(callback: AndroidExitCallback): Any = callback.onIdle()

        @JvmStatic
        fun runAsyncTask(task: () -> Any?, m: BluetoothManager, r: Result) {
            try {
                task()
                m.mainHandler?.post(ResultCallbackTask(r, 3))
            } catch (e: Exception) {
                m.mainHandler?.post(ResultErrorTask(r, e, 1))
            }
        }

        @JvmStatic
        fun runAsyncWithResult(task: () -> Any?, m: BluetoothManager, r: Result) {
            try {
                m.mainHandler?.post(ObjectPairTask(0, r, task()))
            } catch (e: Exception) {
                m.mainHandler?.post(ResultErrorTask(r, e, 2))
            }
        }

        // A snapshot that the tracker no longer reports as current, or a disabled drain, means a
        // later write or a reset has superseded this run.
        @JvmStatic
        fun completeAudioDrain(m: BluetoothManager, snapshot: Any, source: Int?) {
            val delaySnapshot = snapshot as TranslateAudioDrainSnapshot
            if (
                m.translateAudioDrainTracker.isCurrent(delaySnapshot).not() ||
                m.translateAudioDrainEnabled.not()
            ) {
                return
            }
            // Without a known device there is nothing to report, so tracking is simply ended.
            if (m.isBluetoothDeviceKnown()) {
                m.mainHandler?.post(SnapshotLevelTask(m, delaySnapshot, source, 0))
            } else {
                m.translateAudioDrainEnabled = false
                m.resetTranslateAudioDrainTracking()
            }
        }

        // Checked again on the main thread, because a reset or a new write can happen between the
        // worker run and this post.
        @JvmStatic
        fun finishAudioDrain(m: BluetoothManager, snapshot: Any, source: Int?) {
            val delaySnapshot = snapshot as TranslateAudioDrainSnapshot
            if (m.translateAudioDrainTracker.isCurrent(delaySnapshot)) {
                m.sendTranslateAudioDecodeComplete(m.bluetoothdevide, 0, source)
                // Clear immediately so the completion event is not repeated.
                m.translateAudioDrainEnabled = false
                m.resetTranslateAudioDrainTracking()
            }
        }
    }

    private fun isBluetoothDeviceKnown() = ::bluetoothdevide.isInitialized

    fun ByteArray.toHexString(): String {
        return joinToString(" ") { byte -> String.format("%02X", byte.toInt() and 0xFF) }
    }
}
