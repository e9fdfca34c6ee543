// Stand-in for the Huawei Scan Kit's harmony code version layouts (vendor SDK, served by no
// registry). The symbol's modules are taken to fill the box of its outermost set pixels in the
// sampled grid, which spans twice the centre on each side; each module is read at its middle.
// The other versions differ only in the size they are called with.
package com.huawei.hms.scankit.aiscan.harmonycode.version;

import com.huawei.hms.scankit.aiscan.common.binarizer.BitMatrix;

public class VersionOne {

  public static BitMatrix sampleModules(BitMatrix real, BitMatrix bits, int size, double centre) {
    int extent = (int) Math.min(2 * centre, Math.min(bits.getWidth(), bits.getHeight()));
    int left = extent;
    int top = extent;
    int right = -1;
    int bottom = -1;
    for (int y = 0; y < extent; y++) {
      for (int x = 0; x < extent; x++) {
        if (bits.get(x, y)) {
          left = Math.min(left, x);
          right = Math.max(right, x);
          top = Math.min(top, y);
          bottom = Math.max(bottom, y);
        }
      }
    }
    if (right < 0) {
      return real;
    }
    float pitchX = (right - left + 1f) / size;
    float pitchY = (bottom - top + 1f) / size;
    for (int row = 0; row < size; row++) {
      for (int column = 0; column < size; column++) {
        if (bits.get((int) (left + (column + 0.5f) * pitchX), (int) (top + (row + 0.5f) * pitchY))) {
          real.set(column, row);
        }
      }
    }
    return real;
  }
}
