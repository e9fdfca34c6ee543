/*
 * Handles "recognize" calls from a Flutter method channel. It decodes an image from a file path or
 * from bytes, packs its pixels as a width and height header followed by RGBA bytes, and passes
 * them with tuning options to NativeBridge.recognize on an IO coroutine. The JSON reply from
 * native code is mapped into nested maps of lines, boxes and stage timings and returned on the
 * main thread, or turned into a channel error. Models come from a caller-given directory, or are
 * copied from the app's assets into internal storage and checked against a version marker file.
 * onAttachedToEngine must run first because it sets the channel and context that later calls use.
 */
package com.pelvolin.plugin.ocr.ppocr_plugin

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class PpocrPlugin: FlutterPlugin, MethodCallHandler {
  private lateinit var channel : MethodChannel
  private lateinit var context : Context
  /**
   * The IO dispatcher keeps decoding, model copying and the native call off the main thread.
   * SupervisorJob stops one failed request from cancelling others in the same scope. Detaching
   * cancels this scope, so requests still running may end without any reply.
   */
  private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // The Dart side must open a channel with this same name, or its calls never reach this
    // handler.
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ppocr_plugin")
    channel.setMethodCallHandler(this)
    context = flutterPluginBinding.applicationContext
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
    scope.cancel()
  }

  /**
   * Only "recognize" is dispatched; every other method name is answered with notImplemented.
   */
  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "recognize" -> handleRecognize(call, result)
      else -> result.notImplemented()
    }
  }

  /**
   * Optional arguments are read here on the calling thread, and the defaults below apply when they
   * are absent. A missing inputType is rejected at once without launching work. The "input"
   * argument is read later, inside the coroutine, because its type depends on inputType.
   */
  private fun handleRecognize(call: MethodCall, result: Result) {
    val requestStartNs = System.nanoTime()
    val inputType = call.argument<String>("inputType") ?: run {
      result.error("INVALID_ARGUMENT", "Missing inputType", null)
      return
    }

    val language = call.argument<String>("language") ?: "ch"
    val performanceProfile = call.argument<String>("performanceProfile") ?: "balanced"
    val useDirectionClassify = call.argument<Boolean>("useDirectionClassify") ?: false
    val detLongSize = call.argument<Int>("detLongSize") ?: 1920
    val scoreThreshold = call.argument<Double>("scoreThreshold") ?: 0.45
    val boxThreshold = call.argument<Double>("boxThreshold") ?: 0.45
    val unclipRatio = call.argument<Double>("unclipRatio") ?: 1.5
    val clsRotateThreshold = call.argument<Double>("clsRotateThreshold") ?: 0.95
    val enableTimingLog = call.argument<Boolean>("enableTimingLog") ?: false
    val cpuThreadNum = call.argument<Int>("cpuThreadNum") ?: 4
    // A missing or blank modelDir falls back to the models extracted from assets.
    val externalModelDir = call.argument<String>("modelDir")?.takeIf { it.isNotBlank() }
    val detMinShortSide = call.argument<Int>("detMinShortSide") ?: 0

    scope.launch {
      try {
        val modelPrepareStartNs = System.nanoTime()
        val modelDir = externalModelDir ?: ensureModelsExtracted()
        val modelPrepareMs = elapsedMs(modelPrepareStartNs)

        val imageLoadStartNs = System.nanoTime()
        val bitmap = when (inputType) {
          "file" -> {
            val filePath = call.argument<String>("input")
              ?: throw IllegalArgumentException("Missing file path")
            decodeBitmapFromFile(filePath)
              ?: throw IllegalArgumentException("Failed to decode image file: $filePath")
          }
          "bytes" -> {
            val imageBytes = call.argument<ByteArray>("input")
              ?: throw IllegalArgumentException("Missing image bytes")
            android.graphics.BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
              ?: throw IllegalArgumentException("Failed to decode image bytes")
          }
          else -> throw IllegalArgumentException("Unknown inputType: $inputType")
        }
        val imageLoadMs = elapsedMs(imageLoadStartNs)

        val imageWidth = bitmap.width
        val imageHeight = bitmap.height

        // Other configs, such as RGB_565, are copied to ARGB_8888 and the source is recycled. From
        // here on, only argbBitmap is valid.
        val argbBitmap = if (bitmap.config != Bitmap.Config.ARGB_8888) {
          val converted = bitmap.copy(Bitmap.Config.ARGB_8888, false)
          bitmap.recycle()
          converted
        } else {
          bitmap
        }

        val bitmapProcessStartNs = System.nanoTime()
        // 直接将 Bitmap 像素传递给 native，无需编码 PNG
        // 像素格式: width(int32 LE) + height(int32 LE) + RGBA(uint8 * w * h)
        val pixels = IntArray(imageWidth * imageHeight)
        // The stride equals imageWidth, so rows are packed with no padding. For a 1000x800 image
        // this gives 800,000 ints and an imageData of 8 + 3,200,000 bytes.
        argbBitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight)
        argbBitmap.recycle()

        // 构建 RGBA 字节数组: [width:4LE][height:4LE][rgba:w*h*4]
        val headerBuf = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).apply {
          putInt(imageWidth)
          putInt(imageHeight)
        }.array()
        val imageData = ByteArray(
          headerBuf.size + pixels.size * 4
        )
        System.arraycopy(headerBuf, 0, imageData, 0, headerBuf.size)
        // Pixel bytes start right after the 8-byte header.
        var offset = 8
        // android.graphics.Color: 0xAARRGGBB
        // 我们需要: RGBA byte order
        for (pixel in pixels) {
          // Example: the ARGB int 0x80FF2010 is written as the bytes FF, 20, 10, 80, that is R, G,
          // B, then A last.
          imageData[offset++] = ((pixel shr 16) and 0xFF).toByte()  // R
          imageData[offset++] = ((pixel shr 8) and 0xFF).toByte()   // G
          imageData[offset++] = (pixel and 0xFF).toByte()           // B
          imageData[offset++] = ((pixel ushr 24) and 0xFF).toByte() // A
        }
        val bitmapProcessMs = elapsedMs(bitmapProcessStartNs)

        val nativeCallStartNs = System.nanoTime()
        // This is a blocking call on the IO thread. The fields read below show the JSON it must
        // return: error_code, lines, elapsed_ms and stage_timing.
        val jsonStr = NativeBridge.recognize(
          imageData,
          imageData.size,
          modelDir,
          language,
          performanceProfile,
          useDirectionClassify,
          detLongSize,
          scoreThreshold,
          boxThreshold,
          unclipRatio,
          clsRotateThreshold,
          enableTimingLog,
          cpuThreadNum,
          detMinShortSide,
        )
        val nativeMs = elapsedMs(nativeCallStartNs)

        val jsonParseStartNs = System.nanoTime()
        val json = JSONObject(jsonStr)
        val jsonParseMs = elapsedMs(jsonParseStartNs)
        // A reply without error_code counts as success. Codes 1 to 3 map to named stages, and any
        // other non-zero code becomes UNKNOWN_ERROR.
        val errorCode = json.optInt("error_code", 0)
        if (errorCode != 0) {
          val errorMsg = json.optString("error_message", "Unknown error")
          val errorStage = when (errorCode) {
            1 -> "MODEL_LOAD_ERROR"
            2 -> "IMAGE_ERROR"
            3 -> "INFERENCE_ERROR"
            else -> "UNKNOWN_ERROR"
          }
          if (enableTimingLog) {
            elapsedMs(requestStartNs)
          }
          // Flutter Result methods must be called on the platform thread, so every reply switches
          // to Dispatchers.Main.
          withContext(Dispatchers.Main) {
            result.error(errorStage, errorMsg, null)
          }
          return@launch
        }

        val mappingStartNs = System.nanoTime()
        // A missing lines array gives an empty list. A line without box gets an empty box list,
        // and a point without x or y gets 0.0.
        val linesJson = json.optJSONArray("lines")
        val lines = mutableListOf<Map<String, Any>>()
        if (linesJson != null) {
          for (i in 0 until linesJson.length()) {
            val lineJson = linesJson.getJSONObject(i)
            val boxJson = lineJson.optJSONArray("box")
            val box = mutableListOf<Map<String, Any>>()
            if (boxJson != null) {
              for (j in 0 until boxJson.length()) {
                val pointJson = boxJson.getJSONObject(j)
                box.add(
                  mapOf(
                    "x" to pointJson.optDouble("x", 0.0),
                    "y" to pointJson.optDouble("y", 0.0),
                  )
                )
              }
            }
            lines.add(
              mapOf(
                "text" to lineJson.optString("text", ""),
                "confidence" to lineJson.optDouble("confidence", 0.0),
                "direction" to lineJson.optInt("direction", 0),
                "box" to box,
              )
            )
          }
        }

        // elapsedMs is the native side's own figure, not the binding time measured in this method.
        val payload = mapOf(
          "lines" to lines,
          "elapsedMs" to json.optLong("elapsed_ms", 0),
          "stageTiming" to stageTimingFromJson(json.optJSONObject("stage_timing")),
        )
        val mappingMs = elapsedMs(mappingStartNs)
        val bindingTotalMs = elapsedMs(requestStartNs)
        // 调试包中耗时超过 1200ms 的请求视为慢请求
        val slowRequest = isDebuggableApp() && bindingTotalMs >= 1200L
        if (enableTimingLog || slowRequest) {
          val stageTiming = payload["stageTiming"] as Map<*, *>
          val detectMs = (stageTiming["detectMs"] as? Number)?.toLong() ?: 0L
          val cropMs = (stageTiming["cropMs"] as? Number)?.toLong() ?: 0L
          val classifyMs = (stageTiming["classifyMs"] as? Number)?.toLong() ?: 0L
          val recognizeMs = (stageTiming["recognizeMs"] as? Number)?.toLong() ?: 0L
          val totalMs = (stageTiming["totalMs"] as? Number)?.toLong() ?: 0L
          val detectedBoxes = (stageTiming["detectedBoxes"] as? Number)?.toInt() ?: 0
          val recognizedLines = (stageTiming["recognizedLines"] as? Number)?.toInt() ?: 0
          val effectiveDetLongSize = (stageTiming["effectiveDetLongSize"] as? Number)?.toInt() ?: 0
          val effectiveCpuThreads = (stageTiming["effectiveCpuThreads"] as? Number)?.toInt() ?: 0
          val nativeOverheadMs = (nativeMs - totalMs).coerceAtLeast(0L)
          val megapixels = String.format(Locale.US, "%.2f", imageWidth.toDouble() * imageHeight / 1_000_000.0)
        }
        withContext(Dispatchers.Main) {
          result.success(payload)
        }
      } catch (e: CancellationException) {
        // 协程取消直接向上抛出
        throw e
      } catch (e: Throwable) {
        if (enableTimingLog || isDebuggableApp()) {
          val bindingTotalMs = elapsedMs(requestStartNs)
          val errorMessage = e.message
        }
        withContext(Dispatchers.Main) {
          result.error("UNKNOWN_ERROR", e.message, null)
        }
      }
    }
  }

  private fun isDebuggableApp(): Boolean {
    // The flag is set for builds marked debuggable, so release builds never count as slow
    // requests.
    return (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
  }

  /**
   * Returns null only when the file cannot be decoded. An EXIF read failure falls back to the
   * unrotated bitmap.
   */
  private fun decodeBitmapFromFile(filePath: String): Bitmap? {
    // 读 EXIF 旋转信息：读不到 / 没旋转都按原图传，拿不到也不阻断识别。
    val bitmap = BitmapFactory.decodeFile(filePath) ?: return null
    val rotationDegrees = readExifRotation(filePath)
    if (rotationDegrees == 0) return bitmap

    val matrix = Matrix().apply { postRotate(rotationDegrees.toFloat()) }
    val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    // createBitmap can return the source instance itself, and recycling it then would free the
    // bitmap being returned.
    if (rotated !== bitmap) bitmap.recycle()
    return rotated
  }

  // 解析 EXIF Orientation → 顺时针旋转角度。读不到 / 没旋转都返回 0。
  private fun readExifRotation(filePath: String): Int = runCatching {
    // runCatching turns any exception from reading the file into a 0 rotation. Mirrored
    // orientations such as FLIP_HORIZONTAL or TRANSPOSE reach the else branch, so only pure
    // rotations are undone.
    ExifInterface(filePath).getAttributeInt(
      ExifInterface.TAG_ORIENTATION,
      ExifInterface.ORIENTATION_NORMAL,
    )
  }.fold(
    onSuccess = { orientation ->
      when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90
        ExifInterface.ORIENTATION_ROTATE_180 -> 180
        ExifInterface.ORIENTATION_ROTATE_270 -> 270
        else -> 0
      }
    },
    onFailure = { 0 },
  )

  private fun elapsedMs(startNs: Long): Long {
    // Integer division truncates, so 1,999,999 ns gives 1 ms.
    return (System.nanoTime() - startNs) / 1_000_000
  }

  /**
   * Without stage_timing, all seven counters are zero and the two effective keys are absent.
   * Readers must therefore tolerate missing keys.
   */
  private fun stageTimingFromJson(json: JSONObject?): Map<String, Any> {
    if (json == null) {
      return mapOf(
        "detectMs" to 0L,
        "cropMs" to 0L,
        "classifyMs" to 0L,
        "recognizeMs" to 0L,
        "totalMs" to 0L,
        "detectedBoxes" to 0L,
        "recognizedLines" to 0L,
      )
    }
    return mapOf(
      "detectMs" to json.optLong("detect_ms", 0),
      "cropMs" to json.optLong("crop_ms", 0),
      "classifyMs" to json.optLong("classify_ms", 0),
      "recognizeMs" to json.optLong("recognize_ms", 0),
      "totalMs" to json.optLong("total_ms", 0),
      "detectedBoxes" to json.optInt("detected_boxes", 0),
      "recognizedLines" to json.optInt("recognized_lines", 0),
      // 实际生效值
      "effectiveDetLongSize" to json.optInt("effective_det_long_size", 0),
      "effectiveCpuThreads" to json.optInt("effective_cpu_threads", 0),
    )
  }

  // 模型拷贝：从 assets 拷贝到 app 内部存储（支持目录递归）
  // Concurrent recognize calls take turns, so none wipes the directory while another copies it.
  @Synchronized
  private fun ensureModelsExtracted(): String {
    val outputDir = File(context.filesDir, "ppocr_models")
    val versionFile = File(outputDir, ".version")

    // 版本匹配则跳过
    if (versionFile.exists() && versionFile.readText() == MODEL_ASSET_VERSION) {
      return outputDir.absolutePath
    }

    // 旧版本数据 → 整目录清理后重抽
    if (outputDir.exists()) {
      outputDir.deleteRecursively()
    }
    outputDir.mkdirs()

    copyAssetDir(context.assets, "models", outputDir)
    // The marker is written only after every asset has been copied. If a copy is interrupted, no
    // marker is left behind, and the next call wipes the directory and extracts it again.
    versionFile.writeText(MODEL_ASSET_VERSION)
    return outputDir.absolutePath
  }

  // 从 assets/models 原样递归拷贝到 filesDir/ppocr_models；
  // 保持 assets 内的子目录结构。
  private fun copyAssetDir(assets: AssetManager, srcPath: String, destDir: File) {
    // A null listing copies nothing. An empty listing means srcPath is a single file, which is
    // copied straight into destDir.
    val children = assets.list(srcPath) ?: return
    if (children.isEmpty()) {
      // 叶子文件：直接拷贝
      copyAssetFile(assets, srcPath, destDir)
      return
    }
    destDir.mkdirs()
    for (child in children) {
      // Asset paths always use '/' as the separator, whatever the file system uses.
      val childSrcPath = "$srcPath/$child"
      // 区分文件和目录：assets.list(leaf)（列出文件自身）返回空数组；assets.list(dir) 返回非空
      val grandChildren = assets.list(childSrcPath)
      if (grandChildren != null && grandChildren.isNotEmpty()) {
        copyAssetDir(assets, childSrcPath, File(destDir, child))
      } else {
        // The file lands in destDir under the last segment of its asset path.
        copyAssetFile(assets, childSrcPath, destDir)
      }
    }
  }

  /**
   * FileOutputStream truncates any existing file of the same name. The use blocks close both
   * streams even when the copy throws, and the exception still reaches the caller of
   * ensureModelsExtracted.
   */
  private fun copyAssetFile(assets: AssetManager, srcPath: String, destDir: File) {
    val fileName = srcPath.substringAfterLast('/')
    val dest = File(destDir, fileName)
    assets.open(srcPath).use { input ->
      FileOutputStream(dest).use { output ->
        input.copyTo(output)
      }
    }
  }

  private companion object {
    const val TAG = "PpocrPlugin"

    // 模型资源版本号；与 .version 不一致时清理并重新抽取模型。
    const val MODEL_ASSET_VERSION = "v5"
  }
}
