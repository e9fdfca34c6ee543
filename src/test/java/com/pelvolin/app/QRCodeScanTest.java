/*
 * Covers two scanner parts under Robolectric: the batch decoder, fed QR images that ZXing
 * generates into a temporary folder, and the beep manager's media player. The decoder is expected
 * to return the texts of all files when each one decodes, and null when one of the files is not a
 * readable QR image.
 */
package com.pelvolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import com.bririlor.scanner2.BeepManager;
import com.bririlor.scanner2.thread.QRCodeProcessThread;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class QRCodeScanTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  private String qrImage(String text) throws Exception {
    // ZXing gives a 200×200 matrix; true cells are painted black and false cells white, pixel for
    // pixel.
    BitMatrix bits = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
    BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 200; y++) {
      for (int x = 0; x < 200; x++) {
        image.setRGB(x, y, bits.get(x, y) ? 0x000000 : 0xFFFFFF);
      }
    }
    // Naming by the text's hash keeps files apart within one test; TemporaryFolder.newFile throws
    // if two texts share a hash.
    File file = folder.newFile(Integer.toHexString(text.hashCode()) + ".png");
    ImageIO.write(image, "png", file);
    return file.getPath();
  }

  @Test
  public void decodesEveryImageOrNothing() throws Exception {
    QRCodeProcessThread process = new QRCodeProcessThread();
    process.texts = List.of(qrImage("hello"), qrImage("https://example.org/x"));
    // The texts are compared as sets because their order is not asserted.
    Set<Object> decoded = new HashSet<>((List<?>) process.call());
    assertEquals(Set.of("hello", "https://example.org/x"), decoded);

    // An empty text file cannot be decoded, which turns the whole result into null despite the
    // valid image next to it.
    process.texts = List.of(qrImage("one"), folder.newFile("blank.txt").getPath());
    assertNull(process.call());
  }

  @Test
  public void beepIsLoadedIntoAPreparedPlayer() {
    // Robolectric's player decodes nothing: it is told the length of whatever it opens.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
    BeepManager beep = new BeepManager(Robolectric.buildActivity(Activity.class).setup().get());
    // Right after construction, the manager's player must already be PREPARED.
    assertEquals(ShadowMediaPlayer.State.PREPARED, Shadows.shadowOf(beep.player).getState());
  }
}
