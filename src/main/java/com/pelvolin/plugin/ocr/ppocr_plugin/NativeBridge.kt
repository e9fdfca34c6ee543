/*
 * Loads three native libraries and exposes one JNI call that runs OCR on encoded image bytes with
 * the given tuning parameters and returns the result as a String.
 */
package com.pelvolin.plugin.ocr.ppocr_plugin

object NativeBridge {
    /**
     * Runs once, on first access to NativeBridge; a library that cannot be found throws
     * UnsatisfiedLinkError at that point.
     */
    init {
        System.loadLibrary("c++_shared")
        System.loadLibrary("paddle_light_api_shared")
        System.loadLibrary("ppocr_native")
    }

    external fun recognize(
        imageBytes: ByteArray,
        length: Int,
        modelDir: String,
        language: String,
        performanceProfile: String,
        useDirectionClassify: Boolean,
        detLongSize: Int,
        scoreThreshold: Double,
        boxThreshold: Double,
        unclipRatio: Double,
        clsRotateThreshold: Double,
        enableTimingLog: Boolean,
        cpuThreadNum: Int,
        detMinShortSide: Int,
    ): String
}
