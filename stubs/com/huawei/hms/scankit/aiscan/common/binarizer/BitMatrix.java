// Stand-in for the Huawei Scan Kit's bit matrix (vendor SDK): set bits are dark pixels or
// modules, kept in a zxing BitMatrix.
package com.huawei.hms.scankit.aiscan.common.binarizer;

public final class BitMatrix {
  private final com.google.zxing.common.BitMatrix bits;

  public BitMatrix(int width, int height) {
    bits = new com.google.zxing.common.BitMatrix(width, height);
  }

  public boolean get(int x, int y) {
    return bits.get(x, y);
  }

  public void set(int x, int y) {
    bits.set(x, y);
  }

  public int getWidth() {
    return bits.getWidth();
  }

  public int getHeight() {
    return bits.getHeight();
  }
}
