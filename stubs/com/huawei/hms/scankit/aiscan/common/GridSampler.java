// Stand-in for the Huawei Scan Kit's grid sampler (vendor SDK): each grid cell's centre is mapped
// into the image and its bit read; cells that fall outside the image stay unset.
package com.huawei.hms.scankit.aiscan.common;

import com.huawei.hms.scankit.aiscan.common.binarizer.BitMatrix;

public final class GridSampler {
  private static final GridSampler INSTANCE = new GridSampler();

  public static GridSampler getInstance() {
    return INSTANCE;
  }

  /** The detector always passes false for the flag, and sampling does not depend on it. */
  public BitMatrix sampleGrid(BitMatrix image, int width, int height, PerspectiveTransform transform, boolean flag) {
    BitMatrix bits = new BitMatrix(width, height);
    float[] points = new float[2 * width];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        points[2 * x] = x + 0.5f;
        points[2 * x + 1] = y + 0.5f;
      }
      transform.transform.transformPoints(points);
      for (int x = 0; x < width; x++) {
        int px = (int) points[2 * x];
        int py = (int) points[2 * x + 1];
        if (px >= 0 && py >= 0 && px < image.getWidth() && py < image.getHeight() && image.get(px, py)) {
          bits.set(x, y);
        }
      }
    }
    return bits;
  }
}
