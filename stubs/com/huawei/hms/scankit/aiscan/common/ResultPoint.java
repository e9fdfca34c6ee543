// Stand-in for the Huawei Scan Kit's image point (vendor SDK).
package com.huawei.hms.scankit.aiscan.common;

public class ResultPoint {
  private final float x;
  private final float y;

  public ResultPoint(float x, float y) {
    this.x = x;
    this.y = y;
  }

  public final float getX() {
    return x;
  }

  public final float getY() {
    return y;
  }

  /** How many observations the point was merged from. */
  public int getCount() {
    return 1;
  }

  public static float distance(ResultPoint a, ResultPoint b) {
    return (float) Math.hypot(a.x - b.x, a.y - b.y);
  }
}
