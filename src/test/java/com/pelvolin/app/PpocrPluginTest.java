/*
 * Runs the OCR plugin's "recognize" method over the "ppocr_plugin" channel on a synthetic image of
 * two rows of black blocks, with an empty temporary folder as the model directory. The successful
 * case expects one recognized line per row, one "□" per block, and a four-point box per line. The
 * other test maps each kind of bad request to its channel error code.
 */
package com.pelvolin.app;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PpocrPluginTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  /** Two rows of black blocks: 3 glyphs, then 5. */
  private static byte[] png() {
    // On a 120×60 canvas, the first row has three 10×14 blocks every 14 px from x=10 (10–20,
    // 24–34, 38–48) at y 10–24, and the second has five 8×15 blocks every 12 px at y 35–50,
    // leaving an 11 px white gap between rows.
    Bitmap bitmap = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawColor(Color.WHITE);
    // A new Paint draws in opaque black by default, the only color besides the white background.
    Paint black = new Paint();
    for (int i = 0; i < 3; i++) canvas.drawRect(10 + 14 * i, 10, 20 + 14 * i, 24, black);
    for (int i = 0; i < 5; i++) canvas.drawRect(10 + 12 * i, 35, 18 + 12 * i, 50, black);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // PNG is lossless, so the plugin decodes exactly these pixels.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    return out.toByteArray();
  }

  private Map<String, Object> request(String inputType, Object input, String modelDir) {
    Map<String, Object> arguments = new HashMap<>();
    arguments.put("inputType", inputType);
    arguments.put("input", input);
    arguments.put("modelDir", modelDir);
    return arguments;
  }

  @Test
  public void recognizesLinesOfAnImageFile() throws Exception {
    File image = folder.newFile("page.png");
    try (FileOutputStream out = new FileOutputStream(image)) { out.write(png()); }
    Object reply = new Dart().call("ppocr_plugin", "recognize",
        request("file", image.getPath(), folder.newFolder("models").getPath()));
    List<?> lines = (List<?>) ((Map<?, ?>) reply).get("lines");
    assertEquals(2, lines.size());
    assertEquals("□□□", ((Map<?, ?>) lines.get(0)).get("text"));
    assertEquals("□□□□□", ((Map<?, ?>) lines.get(1)).get("text"));
    assertEquals(4, ((List<?>) ((Map<?, ?>) lines.get(0)).get("box")).size());
  }

  @Test
  public void badRequestsBecomeChannelErrors() throws Exception {
    Dart dart = new Dart();
    String models = folder.newFolder("models").getPath();
    // With no arguments at all, the request fails as INVALID_ARGUMENT.
    assertEquals("error:INVALID_ARGUMENT", dart.call("ppocr_plugin", "recognize", new HashMap<>()));
    // The unsupported input type "url" comes back as UNKNOWN_ERROR rather than INVALID_ARGUMENT.
    assertEquals("error:UNKNOWN_ERROR", dart.call("ppocr_plugin", "recognize", request("url", "x", models)));
    // A model directory that does not exist gives MODEL_LOAD_ERROR even though the image bytes are
    // valid.
    assertEquals("error:MODEL_LOAD_ERROR",
        dart.call("ppocr_plugin", "recognize", request("bytes", png(), models + "/missing")));
    // The method detect is answered notImplemented.
    assertEquals("notImplemented", dart.call("ppocr_plugin", "detect", null));
  }
}
