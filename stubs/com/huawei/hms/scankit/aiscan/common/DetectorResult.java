// Stand-in for the Huawei Scan Kit's detection result (vendor SDK): the sampled modules and the
// points they were found from.
package com.huawei.hms.scankit.aiscan.common;

import com.huawei.hms.scankit.aiscan.common.binarizer.BitMatrix;

public class DetectorResult {
  private final BitMatrix bits;
  private final ResultPoint[] points;

  public DetectorResult(BitMatrix bits, ResultPoint[] points) {
    this.bits = bits;
    this.points = points;
  }

  public final BitMatrix getBits() {
    return bits;
  }

  public final ResultPoint[] getPoints() {
    return points;
  }
}
