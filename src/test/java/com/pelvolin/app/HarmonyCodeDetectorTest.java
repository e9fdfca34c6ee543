/*
 * Draws a symbol image pixel by pixel and feeds it to the detector. The first test checks that the
 * three finder patterns are found at their centres, that their spacing gives version 1, and that
 * sampling returns every data module drawn. The second test covers failure: an empty image has no
 * patterns, and three patterns placed too close together are rejected.
 */
package com.pelvolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.huawei.hms.scankit.aiscan.common.AIScanException;
import com.huawei.hms.scankit.aiscan.common.DetectorResult;
import com.huawei.hms.scankit.aiscan.common.binarizer.BitMatrix;
import com.huawei.hms.scankit.aiscan.harmonycode.detector.Detector;
import com.huawei.hms.scankit.aiscan.harmonycode.detector.FinderPattern;
import org.junit.Test;

/** A version 1 symbol drawn by hand: 21 modules of 8 px, finder patterns in units of 4 px. */
public class HarmonyCodeDetectorTest {
  /**
   * Blank margin in pixels around the 21 by 21 module grid, so the image is 21*8 + 2*20 = 208 px
   * square.
   */
  private static final int QUIET = 20;
  private static final int MODULE = 8;
  private static final int UNIT = 4;

  private static boolean data(int row, int column) {
    // The four 4 by 4 module corners stay blank: three receive finder patterns and the fourth
    // stays empty. Elsewhere a cell is dark when the formula's value mod 5 is 0 or 1, e.g. row 0,
    // column 5 gives 15 % 5 = 0, dark, while column 4 gives 12 % 5 = 2, light.
    boolean corner = (row < 4 || row > 16) && (column < 4 || column > 16);
    return !corner && (row * 7 + column * 3) % 5 < 2;
  }

  private static BitMatrix symbol() {
    int size = 21 * MODULE + 2 * QUIET;
    BitMatrix image = new BitMatrix(size, size);
    for (int row = 0; row < 21; row++) {
      for (int column = 0; column < 21; column++) {
        if (data(row, column)) {
          fill(image, QUIET + column * MODULE, QUIET + row * MODULE, MODULE, MODULE);
        }
      }
    }
    // Left or top edge of a far pattern: 20 + 168 - 28 = 160, so each 28 px pattern ends at the
    // grid's edge. The centres are then 20 + 14 = 34 and 160 + 14 = 174, the values asserted
    // below.
    int far = QUIET + 21 * MODULE - 7 * UNIT;
    for (int[] at : new int[][] {{QUIET, QUIET}, {far, QUIET}, {QUIET, far}}) {
      // Top, bottom, left and right one-unit strokes form the 7-unit ring, then a 3-unit block
      // sits 2 units in, leaving a one-unit light gap around it.
      fill(image, at[0], at[1], 7 * UNIT, UNIT);
      fill(image, at[0], at[1] + 6 * UNIT, 7 * UNIT, UNIT);
      fill(image, at[0], at[1], UNIT, 7 * UNIT);
      fill(image, at[0] + 6 * UNIT, at[1], UNIT, 7 * UNIT);
      fill(image, at[0] + 2 * UNIT, at[1] + 2 * UNIT, 3 * UNIT, 3 * UNIT);
    }
    return image;
  }

  private static void fill(BitMatrix image, int left, int top, int width, int height) {
    for (int y = top; y < top + height; y++) {
      for (int x = left; x < left + width; x++) {
        image.set(x, y);
      }
    }
  }

  @Test
  public void findsPatternsEstimatesVersionAndSamplesModules() throws Exception {
    Detector detector = new Detector(symbol());
    FinderPattern[] patterns = detector.findFinderPatterns(null);
    // bottom-left, top-left, top-right
    assertEquals(34, patterns[0].getX(), 1);
    assertEquals(174, patterns[0].getY(), 1);
    assertEquals(34, patterns[1].getY(), 1);
    assertEquals(174, patterns[2].getX(), 1);
    assertEquals(1, detector.assignPatterns(patterns, null));
    DetectorResult result = detector.sampleVersion(1);
    BitMatrix modules = result.getBits();
    assertEquals(21, modules.getWidth());
    for (int row = 0; row < 21; row++) {
      for (int column = 0; column < 21; column++) {
        // Corner modules are skipped, as they hold finder patterns or nothing, not data.
        if (!((row < 4 || row > 16) && (column < 4 || column > 16))) {
          assertEquals(row + "," + column, data(row, column), modules.get(column, row));
        }
      }
    }
  }

  @Test
  public void tooFewPatternsOrPatternsThatSpanNoVersionFail() {
    assertThrows(AIScanException.class, () -> new Detector(new BitMatrix(50, 50)).findFinderPatterns(null));
    Detector detector = new Detector(symbol());
    // Two patterns keep the real centres, but the third sits at x 60, only 26 px from the top-left
    // instead of 140, a spacing the test expects to fit no version.
    FinderPattern[] near = {new FinderPattern(34, 174, 4.7f), new FinderPattern(34, 34, 4.7f), new FinderPattern(60, 34, 4.7f)};
    assertThrows(AIScanException.class, () -> detector.assignPatterns(near, null));
  }
}
