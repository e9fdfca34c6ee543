/*
 * Stand-in for the native side of NativeBridge (the Paddle OCR engine, libppocr_native), which
 * can't be had here. Robolectric routes NativeBridge.recognize to this shadow. It finds the text
 * regions of the given RGBA image for real: rows holding dark pixels form lines, and runs of dark
 * columns within a line are the glyphs. It recognises no characters: each line's text holds one
 * '\u25A1' per glyph found.
 */
package com.pelvolin.plugin.ocr.ppocr_plugin;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.pelvolin.plugin.ocr.ppocr_plugin.NativeBridge", isInAndroidSdk = false)
public class ShadowNativeBridge {
  /**
   * In this shadow only modelDir, boxThreshold, detLongSize and cpuThreadNum shape the result, and
   * the last two are only echoed in stage_timing; language, performance profile, direction
   * classification, score, unclip and rotate thresholds, timing log and minimum short side are
   * ignored, so every line reports direction 0.
   */
  @Implementation
  public String recognize(byte[] imageBytes, int length, String modelDir, String language,
      String performanceProfile, boolean useDirectionClassify, int detLongSize, double scoreThreshold,
      double boxThreshold, double unclipRatio, double clsRotateThreshold, boolean enableTimingLog,
      int cpuThreadNum, int detMinShortSide) throws JSONException {
    long start = System.nanoTime();
    JSONObject out = new JSONObject();
    if (!new File(modelDir).isDirectory()) {
      return out.put("error_code", 1).put("error_message", "No model directory: " + modelDir).toString();
    }
    ByteBuffer header = ByteBuffer.wrap(imageBytes, 0, Math.min(8, length)).order(ByteOrder.LITTLE_ENDIAN);
    int width = length >= 8 ? header.getInt() : 0;
    int height = length >= 8 ? header.getInt() : 0;
    if (width <= 0 || height <= 0 || 8L + 4L * width * height > length) {
      return out.put("error_code", 2).put("error_message", "Bad image header").toString();
    }
    boolean[][] dark = new boolean[height][width];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int p = 8 + 4 * (y * width + x);
        int luma = (299 * (imageBytes[p] & 0xFF) + 587 * (imageBytes[p + 1] & 0xFF) + 114 * (imageBytes[p + 2] & 0xFF)) / 1000;
        dark[y][x] = (imageBytes[p + 3] & 0xFF) >= 128 && luma < 255 * (1 - boxThreshold);
      }
    }
    JSONArray lines = new JSONArray();
    int boxes = 0;
    for (int y = 0; y < height; ) {
      if (!rowHasDark(dark[y])) { y++; continue; }
      int top = y;
      while (y < height && rowHasDark(dark[y])) y++;
      int left = width, right = -1, glyphs = 0, darkCount = 0;
      for (int x = 0; x < width; x++) {
        boolean column = false;
        for (int r = top; r < y; r++) {
          if (dark[r][x]) { column = true; darkCount++; }
        }
        if (column) {
          if (right < x - 1) glyphs++;
          left = Math.min(left, x);
          right = x;
        }
      }
      boxes++;
      double confidence = (double) darkCount / ((right - left + 1) * (y - top));
      JSONArray box = new JSONArray()
          .put(point(left, top)).put(point(right + 1, top)).put(point(right + 1, y)).put(point(left, y));
      lines.put(new JSONObject().put("text", "\u25A1".repeat(glyphs)).put("confidence", confidence)
          .put("direction", 0).put("box", box));
    }
    long totalMs = (System.nanoTime() - start) / 1_000_000;
    JSONObject timing = new JSONObject().put("detect_ms", totalMs).put("total_ms", totalMs)
        .put("detected_boxes", boxes).put("recognized_lines", lines.length())
        .put("effective_det_long_size", Math.min(detLongSize, Math.max(width, height)))
        .put("effective_cpu_threads", cpuThreadNum);
    return out.put("error_code", 0).put("lines", lines).put("elapsed_ms", totalMs).put("stage_timing", timing).toString();
  }

  private static boolean rowHasDark(boolean[] row) {
    for (boolean d : row) if (d) return true;
    return false;
  }

  private static JSONObject point(int x, int y) throws JSONException {
    return new JSONObject().put("x", x).put("y", y);
  }
}
