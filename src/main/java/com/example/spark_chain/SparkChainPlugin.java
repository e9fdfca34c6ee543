/*
 * Connects the Flutter method channel "spark_chain" to speech and translation engines.
 * onMethodCall first checks a static SDK-initialized flag, then queues SDK work on one background
 * HandlerThread, and the worker posts success or error back through a main-looper Handler. Engine
 * instances for translation, TTS, one-shot ASR and two kinds of real-time transcription are
 * created on the worker and kept in fields, so later calls depend on earlier ones, such as
 * asrWrite after asrStart. SDK state is static and guarded by sdkInitLock, shared by every plugin
 * instance, while the handler fields are guarded by handlerLock and rebuilt on demand while
 * attached.
 */
package com.example.spark_chain;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.braribex.iflytek_offline_speech.ExceptionResultRunner;
import com.braribex.iflytek_offline_speech.ResultCallbackRunner;
import com.example.spark_chain.asr.ASRMode;
import com.example.spark_chain.itrans.Translate;
import com.example.spark_chain.rtasr.RtAsr;
import com.example.spark_chain.rtasr_llm.RtAsrLLM;
import com.example.spark_chain.rtasr_llm.RtAsrTranslateLLM;
import com.example.spark_chain.tts.TTS;
import com.iflytek.sparkchain.core.SparkChain;
import com.iflytek.sparkchain.core.SparkChainConfig;
import com.iflytek.sparkchain.core.its.TransType;
import com.pelvolin.voice.Engine;
import com.selrinor.record.ResultReplyTask;

import braritro.PluginCallDispatcher;
import braritro.PluginCallable;
import braritro.PluginTaskRunner;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.concurrent.Callable;

import task.CallbackRunner;

/**
 * SparkChainPlugin
 */

public class SparkChainPlugin implements FlutterPlugin, MethodCallHandler {

    /**
     * Created on attach and also passed into each engine's start call, so engines can push their
     * own events back to Dart over the same channel.
     */
    private MethodChannel channel;

    /**
     * Application context, which outlives activities; doSdkInit uses it for SDK init and to build
     * the log directory path.
     */
    private Context mContex;

    /**
     * Real-time transcriber used when a request's "type" argument is exactly "autoRtAsr".
     */
    private RtAsrLLM mRtAsrLLM;


    /**
     * Real-time transcriber used for any other "type" value, including a missing one (null).
     */
    private RtAsrTranslateLLM mRtAsrTranslateLLM;


    /**
     * One-shot recognizer, created by the first asrInit or asrStart and reused by every later ASR
     * call.
     */
    private ASRMode asrMode = null;

    private RtAsr mRtAsr;

    private TTS mTTS;

    private Translate translate = null;

    /**

     * 工作线程与主线程 Handler

     */

    private Handler workerHandler;

    /**
     * Bound to the main looper; every Result is answered through it, because Flutter expects
     * method results on the platform main thread.
     */
    private Handler mainHandler;

    /**
     * A single worker thread, so queued engine calls run one at a time in submission order; this
     * is why the engine fields are touched without a lock.
     */
    private HandlerThread workerThread;


    /**

     * SDK 初始化状态（全局共享）

     */

    private static boolean isSDKInitialized = false;

    /**
     * Guards isSDKInitialized and denoiseInitResult, which are static and shared across plugin
     * instances.
     */
    private static final Object sdkInitLock = new Object();


    /**

     * 去噪初始化结果

     */

    private static int denoiseInitResult = -1;


    private SparkChainV3Plugin v3Plugin;


    private String TAG = SparkChainPlugin.class.getName(); // 定义日志标签


    //线程安全保护

    private final Object handlerLock = new Object(); // 线程安全锁

    /**
     * Set before initHandlers on attach and cleared before cleanup on detach, so getWorkerHandler
     * stops recreating the thread once detached.
     */
    private volatile boolean isAttachedToEngine = false; // 生命周期标志


    /**
     * Returns the shared denoise value; doUnInitSdk sets it back to -1.
     */
    public static int getDenoiseInitResult() {
        return denoiseInitResult;
    }


    @Override

    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {

        // Dart code must use the same channel name to reach this handler.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "spark_chain");

        channel.setMethodCallHandler(this);


        //保存上下文

        mContex = flutterPluginBinding.getApplicationContext();


        //标记已附加并初始化线程

        isAttachedToEngine = true;

        // Runs after isAttachedToEngine is set, matching the state getWorkerHandler later
        // requires.
        initHandlers(); //初始化线程处理


        // 初始化 v3 插件

        v3Plugin = new SparkChainV3Plugin();

        // The v3 plugin attaches its own handlers to the same binding.
        v3Plugin.onAttachedToEngine(flutterPluginBinding);

    }


    @Override

    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // 1. 标记为分离状态
        isAttachedToEngine = false;
        // 2. 清理所有资源
        channel.setMethodCallHandler(null);
        // Drops queued tasks and blocks until the worker thread has ended.
        cleanupHandlers();
        // 3. 清理 v3Plugin
        if (v3Plugin != null) {
            v3Plugin.onDetachedFromEngine(binding);
            v3Plugin = null;
        }
    }


    @Override

    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        try {
            //可无初始化执行：  sdk初始化、反初始化、 获取android系统信息
            if (call.method.equals("getPlatformVersion") || call.method.equals("initSDK") || call.method.equals("unInitSDK")) {
                //直接执行对应的方法
            } else {
                // Read under the lock because doSdkInit and doUnInitSdk change the flag on the
                // worker thread.
                synchronized (sdkInitLock) {
                    if (!isSDKInitialized) {
                        // Answered at once on the calling thread; nothing is queued to the worker.
                        result.error("SDK_NOT_INITIALIZED", "SDK未初始化，请先调用initSDK", null);
                        return;
                    }
                }
            }

            switch (call.method) {
                case "getPlatformVersion":
                    result.success("Android " + android.os.Build.VERSION.RELEASE);
                    break;
                case "initSDK":
                    // May be null if Dart omits it; it is passed on unchanged.
                    String uid = call.argument("uid"); // 从Dart端传递的参数
                    SDKInit(result, uid);
                    break;
                case "unInitSDK":
                    unInitSDK(result);
                    break;
                case "translateInit":
                    // Runnable-based tasks always answer success with 0; the Callable-based
                    // variant used for start calls answers with the engine's return value.
                    executeAsyncTask(new PluginTaskRunner(this, 2), result);
                    break;
                case "translateStart":
                    executeAsyncTaskWithResult(new PluginCallable(this, call, 0), result);
                    break;
                case "ttsStart":
                    executeAsyncTaskWithResult(new PluginCallable(this, call, 1), result);
                    break;
                case "ttsStop":
                    executeAsyncTask(new PluginTaskRunner(this, 3), result);
                    break;
                case "asrInit":
                    executeAsyncTask(new PluginTaskRunner(this, 4), result);
                    break;
                case "asrStart":
                    executeAsyncTask(new PluginCallDispatcher(this, call, 3), result);
                    break;
                case "asrWrite":
                    executeAsyncTask(new PluginCallDispatcher(this, call, 4), result);
                    break;
                case "asrStop":
                    executeAsyncTask(new PluginTaskRunner(this, 1), result);
                    break;
                case "asrCommit":
                    executeAsyncTask(new PluginTaskRunner(this, 0), result);
                    break;
                case "rtAsrStart":
                    executeAsyncTaskWithResult(new PluginCallable(this, call, 2), result);
                    break;
                case "rtAsrWrite":
                    executeAsyncTask(new PluginCallDispatcher(this, call, 0), result);
                    break;
                case "rtAsrCommit":
                    executeAsyncTask(new PluginCallDispatcher(this, call, 1), result);
                    break;
                case "rtAsrStop":
                    executeAsyncTask(new PluginCallDispatcher(this, call, 2), result);
                    break;
                default:
                    result.notImplemented();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.error("ASYNC_ERROR", e.getMessage(), null);
        }
    }



    /**
     * 初始化
     */
    private Object doSdkInit(String uid) throws Exception {
        synchronized (sdkInitLock) {
            // 检查是否已初始化
            if (isSDKInitialized) {
                // A repeated init answers 0 without reconfiguring, so a different uid on a second
                // call has no effect.
                return 0;
            }
            // 创建并配置 SparkChain SDK
            SparkChainConfig config = SparkChainConfig.builder();
            config.appID("YOUR_APP_ID")
                    .apiKey("YOUR_API_KEY")
                    .apiSecret("YOUR_API_SECRET")
                    .uid(uid)
                    .logPath(this.mContex.getExternalFilesDir(null).getAbsolutePath() + "/SparkChain")
                    .logLevel(0);
            // The flag is set only when this returns 0, so a failed init can be retried with
            // another initSDK call.
            int ret = SparkChain.getInst().init(mContex, config);
            if (ret == 0) {
                isSDKInitialized = true;
                //初始化去噪
                denoiseInitResult = Engine.create(16000, 1);
                return 0;
            } else {
                // Any non-zero SDK code becomes -1, delivered to Dart as a success value rather
                // than an error.
                return -1;
            }
        }
    }

    private void SDKInit(Result result, String uid) {
        // Runs on the worker; Dart receives 0 on success or when already initialized, and -1 when
        // init fails.
        executeAsyncTaskWithResult(new PluginCallable(this, uid, 3), result);
    }


    /**
     * 执行一个异步任务：将任务提交到工作线程执行，执行完成后通过主线程返回结果。
     *
     * @param action 要执行的异步任务（Runnable 类型）
     * @param result 用于返回结果给 Flutter 端的 MethodChannel.Result 对象
     */

    private void executeAsyncTask(Runnable action, Result result) {

        //1.获取工作H线程

        Handler targetHandler = getWorkerHandler(result);

        //2.工作线程执行任务后，主线程回调Flutter端，返回结果

        if (targetHandler != null) {
            // post returns false once the worker looper is quitting, which the check below reports
            // as PLUGIN_NOT_READY.
            boolean posted = targetHandler.post(() -> {
                try {
                    action.run();
                    // The answer is queued back to the main thread only after action has finished,
                    // so Dart's future completes when the engine call has returned.
                    postToMainThread(new ResultReplyTask(result, 2));
                } catch (Exception e) {
                    // Any exception from the task, including a failed cast or unboxing of an
                    // argument, reaches Dart as ASYNC_ERROR; the message may be null.
                    postToMainThread(new ExceptionResultRunner(result, e, 5));
                }
            });
            if (!posted) {
                reportPluginNotReady(result, "SparkChain worker thread rejected task");
            }
        }
    }

    // Entry points of the braritro dispatchers, which run the bodies below on the worker thread.
    public static Object invokeSdkInit(SparkChainPlugin plugin, String uid) throws Exception { return plugin.doSdkInit(uid); }
    public static Object runTranslate(SparkChainPlugin plugin, MethodCall call) throws Exception { return plugin.startTranslate(call); }
    public static Object startTts(SparkChainPlugin plugin, MethodCall call) throws Exception { return plugin.startTtsBody(call); }
    public static Object startRtAsr(SparkChainPlugin plugin, MethodCall call) throws Exception { return plugin.startRtAsrBody(call); }
    public static void initTranslate(SparkChainPlugin plugin) { plugin.initTranslateBody(); }
    public static void stopTts(SparkChainPlugin plugin) { plugin.stopTtsBody(); }
    public static void initAsr(SparkChainPlugin plugin) { plugin.initAsrIfNeeded(); }
    public static void commitAsr(SparkChainPlugin plugin) { plugin.commitAsrBody(); }
    public static void stopAsr(SparkChainPlugin plugin) { plugin.stopAsrBody(); }
    public static void startAsr(SparkChainPlugin plugin, MethodCall call) { plugin.startAsrBody(call); }
    public static void writeAsrData(SparkChainPlugin plugin, MethodCall call) { plugin.writeAsrBody(call); }
    public static void writeRtAsrData(SparkChainPlugin plugin, MethodCall call) { plugin.writeRtAsrBody(call); }
    public static void commitRtAsr(SparkChainPlugin plugin, MethodCall call) { plugin.commitRtAsrBody(call); }
    public static void stopRtAsr(SparkChainPlugin plugin, MethodCall call) { plugin.stopRtAsrBody(call); }

    public static void sendNotReadyError(Result result, String message) {
        result.error("PLUGIN_NOT_READY", message, null);
    }

    public static void replyOk(Result result) {
        result.success(0);
    }

    public static void sendAsyncSuccess(Result result, Object value) {
        result.success(value);
    }

    public static void sendAsyncError(Result result, Exception e) {
        result.error("ASYNC_ERROR", e.getMessage(), null);
    }

    public static void sendAsyncErrorVoid(Result result, Exception e) {
        result.error("ASYNC_ERROR", e.getMessage(), null);
    }


    /**
     * 执行一个异步任务：将任务提交到工作线程执行，执行完成后通过主线程返回结果。
     *
     * @param action 要执行的异步任务 （Callable 类型）
     * @param result 用于返回结果给 Flutter 端的 Result 对象
     */

    private void executeAsyncTaskWithResult(Callable<Object> action, Result result) {

        //1.获取工作H线程

        Handler targetHandler = getWorkerHandler(result);

        //2.工作线程执行任务后，主线程回调Flutter端，返回结果

        if (targetHandler != null) {
            // Same flow as executeAsyncTask, except the Callable's return value becomes the
            // success payload.
            boolean posted = targetHandler.post(() -> {
                try {
                    Object value = action.call();
                    postToMainThread(new ResultCallbackRunner(result, value, 2));
                } catch (Exception e) {
                    postToMainThread(new ExceptionResultRunner(result, e, 4));
                }
            });
            if (!posted) {
                reportPluginNotReady(result, "SparkChain worker thread rejected task");
            }
        }
    }


    private Handler getWorkerHandler(Result result) {
        synchronized (handlerLock){
            if (isAttachedToEngine) {
                // While attached, this recreates the worker thread if it died or was cleared, so
                // requests keep working without a fresh attach.
                initHandlers(); // 按需初始化
                if (workerHandler == null) {
                    reportPluginNotReady(result, "SparkChain worker handler is unavailable");
                    return null;
                }
                return workerHandler;


            } else {
                // After detach, every request is refused with PLUGIN_NOT_READY instead of starting
                // a new thread.
                reportPluginNotReady(result, "SparkChain plugin detached from engine");
                return null;
            }
        }
    }

    private void reportPluginNotReady(Result result, String message) {
        // Goes through postToMainThread, so it can be called from either thread and still works
        // after cleanup has set mainHandler to null.
        postToMainThread(new CallbackRunner(4, result, message));
    }


    private void unInitSDK(Result result) {
        executeAsyncTaskWithResult(this::doUnInitSdk, result);
    }


    private Object doUnInitSdk() throws Exception {
        synchronized (sdkInitLock) {
            if (!isSDKInitialized) {
                // Not initialized: answers -1 as a success value and leaves state unchanged.
                return -1;
            }
            //取消初始化所有功能
            SparkChain.getInst().unInit();
            //允许再次初始化
            isSDKInitialized = false;
            //重置去噪
            denoiseInitResult = -1;
            // After this, initSDK can run a full init again, because the flag is false.
            return 0;
        }
    }


    private void initTranslateBody() {
        // Creates an ITRANS translator only when none exists; startTranslate may still replace it.
        if (translate == null) {
            translate = new Translate();
            translate.init(TransType.ITRANS);
        }
    }


    //翻译执行
    private String lastTo="";
    /**
     * Both start as "", so a start with non-empty languages always builds a new translator first,
     * which replaces one made by translateInit.
     */
    private String lastFrom="";
    private Object startTranslate(MethodCall call) throws Exception {
        //从请求中获取 from 和 to
        String from=call.argument("from");
        String to=call.argument("to");

        // Reuse needs both languages to equal the previous pair. Example: cn→en builds ITRANS;
        // cn→en again reuses it; en→ja builds NIUTRANS. A null from or to never matches, so it
        // rebuilds every time.
        if (lastFrom.equals(from) && lastTo.equals(to) && (translate!=null)) {
            // 无 需 重新初始化
        } else {
            lastFrom= (String) call.argument("from");
            lastTo= (String) call.argument("to");

            //重新初始化
            translate = new Translate();

            //涉及中文时使用 ITRANS，否则使用 NIUTRANS
            if ("cn".equals(from) || "cn".equals(to)) {
                translate.init(TransType.ITRANS);
            } else {
                translate.init(TransType.NIUTRANS);
            }
        }

        // The translator's start result is passed to Dart unchanged as the method result.
        return translate.start(
                this.channel,
                (String) call.argument("from"),
                (String) call.argument("to"),
                (String) call.argument("data"),
                (String) call.argument("userinfo")
        );
    }

    private Object startTtsBody(MethodCall call) throws Exception {
        if (mTTS == null) {
            mTTS = new TTS();
        }
        // Stopping first means a new ttsStart cancels any speech that is still playing before
        // starting the next text.
        mTTS.stop();
        return mTTS.start(
                this.channel,
                (String) call.argument("vcn"),
                (String) call.argument("aue"),
                (Integer) call.argument("pitch"),
                (Integer) call.argument("speed"),
                (Integer) call.argument("volume"),
                (String) call.argument("text"),
                (String) call.argument("tag"),
                (Integer) call.argument("decode")
        );
    }


    //tts停止
    private void stopTtsBody() {
        if (mTTS != null) {
            mTTS.stop();
        }
    }


    //asr初始化
    private void initAsrIfNeeded() {
        // Idempotent: later asrInit calls keep the existing recognizer and its state.
        if (asrMode == null) {
            asrMode = new ASRMode();
            asrMode.initASR();
        }

    }


    //asr执行
    private void startAsrBody(MethodCall call) {
        if (asrMode == null) {
            asrMode = new ASRMode();
            asrMode.initASR();
        }
        String lan = (String) call.argument("lan");
        String aue = (String) call.argument("aue");
        // Unboxing throws if "eos" is absent; the executor catches that and answers ASYNC_ERROR.
        int eos = (Integer) call.argument("eos");
        String accentArg = (String) call.argument("accent");
        // 未指定口音时默认普通话
        String accent = TextUtils.isEmpty(accentArg) ? "mandarin" : accentArg;
        asrMode.startAsr(channel, lan, aue, eos, accent);
    }

    //asr写入
    private void writeAsrBody(MethodCall call) {
        // Dart Uint8List arrives as byte[] through the standard codec.
        byte[] data = call.argument("data");
        // Needs asrInit or asrStart first; with asrMode still null the call throws, and Dart gets
        // ASYNC_ERROR.
        asrMode.write(data);
    }

    //asr 停止写入
    private void commitAsrBody() {
        asrMode.commitAsr();
    }

    //asr 停止
    private void stopAsrBody() {
        asrMode.stopAsr();
    }


    /*** 开始实时转写 */

    private Object startRtAsrBody(MethodCall call) throws Exception {
        String rstType = (String) call.argument("type");
        String requestLanguage = (String) call.argument("requestLanguage");
        // Each start stops the running instance of its kind, builds and initializes a fresh one,
        // then stops the other kind, so only one transcription streams at a time.
        if ("autoRtAsr".equals(rstType)){
            if (mRtAsrLLM != null){
                mRtAsrLLM.stop();
            }
            mRtAsrLLM = new RtAsrLLM();
            mRtAsrLLM.initRtAsr();
            // 释放其他实时转写
            if (mRtAsrTranslateLLM!=null){
                mRtAsrTranslateLLM.stop();
            }
            return mRtAsrLLM.start(
                    this.channel,
                    (String) call.argument("from"),
                    (String) call.argument("to"),
                    (String) call.argument("aue"),
                    requestLanguage
            );
        } else {
            if (mRtAsrTranslateLLM != null){
                mRtAsrTranslateLLM.stop();
            }
            mRtAsrTranslateLLM = new RtAsrTranslateLLM();
            mRtAsrTranslateLLM.initRtAsr();
            // 释放其他实时转写
            if (mRtAsrLLM!=null){
                mRtAsrLLM.stop();
            }
            return mRtAsrTranslateLLM.start(
                    this.channel,
                    (String) call.argument("from"),
                    (String) call.argument("to"),
                    (String) call.argument("aue"),
                    requestLanguage
            );
        }
    }


    /*** 实时转写 写入音频 */

    private void writeRtAsrBody(MethodCall call) {
        // The type must match the one given to rtAsrStart; if that engine was never started, the
        // write does nothing and still answers 0.
        String rstType = (String) call.argument("type");
        byte[] data = call.argument("data");
        if ("autoRtAsr".equals(rstType)){
            if (mRtAsrLLM != null){
                mRtAsrLLM.write(data);
            }
        } else {
            if (mRtAsrTranslateLLM != null){
                mRtAsrTranslateLLM.write(data);
            }
        }
    }


    /*** 实时转写 停止录音 */

    private void commitRtAsrBody(MethodCall call) {
        // Same type-based routing as writeRtAsrBody; this calls commit on the engine, while
        // stopRtAsrBody calls stop.
        String rstType = (String) call.argument("type");
        if ("autoRtAsr".equals(rstType)){
            if (mRtAsrLLM != null){
                mRtAsrLLM.commit();
            }
        } else {
            if (mRtAsrTranslateLLM != null){
                mRtAsrTranslateLLM.commit();
            }
        }
    }


    /*** 实时转写 （停止录音 - 取消转写） */

    private void stopRtAsrBody(MethodCall call) {
        // Stops only the engine of the given type; if it was never created, the call still answers
        // 0.
        String rstType = (String) call.argument("type");
        if ("autoRtAsr".equals(rstType)){
            if (mRtAsrLLM != null){
                mRtAsrLLM.stop();
            }
        } else {
            if (mRtAsrTranslateLLM != null){
                mRtAsrTranslateLLM.stop();
            }
        }
    }


    /**
     * Called from attach and from getWorkerHandler, which already holds handlerLock; Java monitors
     * are re-entrant, so the nested lock does not block.
     */
    private void initHandlers() {

        synchronized (handlerLock) {

            // 确保工作线程存在且运行中

            if (workerThread == null || !workerThread.isAlive()) {

                // A thread that has ended cannot be restarted, so a dead or cleared thread is
                // replaced with a new one.
                workerThread = new HandlerThread("SparkChainWorkerThread");

                workerThread.start();

                // A handler bound to the ended thread's looper would reject every post.
                workerHandler = null;

            }


            // 初始化工作Handler（仅当未初始化时）

            if (workerHandler == null && workerThread != null) {

                // getLooper blocks until the new thread has prepared its looper, so the handler is
                // never bound to a null looper.
                workerHandler = new Handler(workerThread.getLooper());

            }


            // 初始化主线程Handler（单例）

            if (mainHandler == null) {

                mainHandler = new Handler(Looper.getMainLooper());

            }

        }

    }


    private void postToMainThread(Runnable task) {

        // 安全获取mainHandler实例

        Handler localMainHandler;

        synchronized (handlerLock) {

            // Copied under the lock so cleanupHandlers cannot set the field to null between the
            // check and the post.
            localMainHandler = mainHandler; // 获取当前有效的实例

        }

        // 尝试通过mainHandler发送

        if (localMainHandler != null && localMainHandler.post(task)) {

            // The fallback below handles two cases: mainHandler is null after cleanup, or its post
            // was rejected.
            return; // 成功投递后直接返回

        }


        // 处理失败恢复场景

        if (Looper.myLooper() == Looper.getMainLooper()) {

            // 主线程环境直接执行（兜底方案）

            task.run();

        } else {

            // 非主线程环境创建新Handler执行（应急方案）

            new Handler(Looper.getMainLooper()).post(task);

        }

    }


    private void cleanupHandlers() {

        HandlerThread threadToStop;

        synchronized (handlerLock) {

            // 清理所有Handler消息（防止内存泄漏）

            if (workerHandler != null) {

                // Passing null removes every pending task, so requests queued but not yet started
                // are dropped and never answered.
                workerHandler.removeCallbacksAndMessages(null);

                workerHandler = null;

            }

            if (mainHandler != null) {

                mainHandler.removeCallbacksAndMessages(null);

                mainHandler = null;

            }


            // 保存工作线程引用（实际停止在锁外执行）

            threadToStop = workerThread;

            // Cleared under the lock so a later initHandlers would create a new thread instead of
            // reusing this one.
            workerThread = null;

        }


        // 安全停止工作线程（锁外操作）

        if (threadToStop != null) {

            // Quit and join happen outside the lock, so a task still running can take handlerLock
            // in postToMainThread without deadlocking against this thread.
            threadToStop.quitSafely();

            try {

                threadToStop.join(); // 等待线程完全终止

            } catch (InterruptedException e) {

                // Restores the interrupt flag for callers; the join is abandoned and the thread
                // may still be ending.
                Thread.currentThread().interrupt(); // 恢复中断状态

            }

        }

    }





}
