// Stand-in for the Huawei Scan Kit's harmony code finder pattern finder (vendor SDK, served by no
// registry). Rows are scanned for dark-light-dark-light-dark runs in the ratio 1:1:3:1:1; each
// hit is checked down its column, merged with a nearby earlier centre, and the three centres seen
// most often are returned as bottom-left, top-left, top-right.
package com.huawei.hms.scankit.aiscan.harmonycode.detector;

import com.huawei.hms.scankit.aiscan.common.AIScanException;
import com.huawei.hms.scankit.aiscan.common.ResultPointCallback;
import com.huawei.hms.scankit.aiscan.common.binarizer.BitMatrix;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class FinderPatternFinder {
  private final BitMatrix image;
  private final ResultPointCallback callback;
  private final List<FinderPattern> centres = new ArrayList<>();

  public FinderPatternFinder(BitMatrix image, ResultPointCallback callback) {
    this.image = image;
    this.callback = callback;
  }

  public FinderPattern[] find(Map hints) throws AIScanException {
    int width = image.getWidth();
    for (int y = 0; y < image.getHeight(); y++) {
      int[] runs = new int[5];
      int state = 0;
      for (int x = 0; x <= width; x++) {
        boolean dark = x < width && image.get(x, y);
        if (dark == (state % 2 == 0)) {
          runs[state]++;
        } else if (state == 0 && runs[0] == 0) {
          continue;
        } else if (state < 4) {
          runs[++state] = 1;
        } else {
          if (ratioOk(runs)) {
            found(runs, x, y);
          }
          runs[0] = runs[2];
          runs[1] = runs[3];
          runs[2] = runs[4];
          runs[3] = 1;
          runs[4] = 0;
          state = 3;
        }
      }
    }
    if (centres.size() < 3) {
      throw AIScanException.getInstance();
    }
    centres.sort(Comparator.comparingInt(FinderPattern::getCount).reversed());
    return order(centres.get(0), centres.get(1), centres.get(2));
  }

  private static boolean ratioOk(int[] runs) {
    int total = runs[0] + runs[1] + runs[2] + runs[3] + runs[4];
    if (total < 7) {
      return false;
    }
    float unit = total / 7f;
    float slack = unit / 2f;
    return Math.abs(runs[0] - unit) < slack && Math.abs(runs[1] - unit) < slack
        && Math.abs(runs[2] - 3 * unit) < 3 * slack && Math.abs(runs[3] - unit) < slack
        && Math.abs(runs[4] - unit) < slack;
  }

  /** Runs ended just before x on row y: checks the centre down its column and records it. */
  private void found(int[] runs, int x, int y) {
    int total = runs[0] + runs[1] + runs[2] + runs[3] + runs[4];
    float centreX = x - runs[4] - runs[3] - runs[2] / 2f;
    int column = (int) centreX;
    int[] down = new int[5];
    int row = y;
    while (row >= 0 && image.get(column, row)) {
      down[2]++;
      row--;
    }
    for (int i = 1; i >= 0; i--) {
      while (row >= 0 && image.get(column, row) == (i == 0)) {
        down[i]++;
        row--;
      }
    }
    row = y + 1;
    while (row < image.getHeight() && image.get(column, row)) {
      down[2]++;
      row++;
    }
    for (int i = 3; i <= 4; i++) {
      while (row < image.getHeight() && image.get(column, row) == (i == 4)) {
        down[i]++;
        row++;
      }
    }
    int downTotal = down[0] + down[1] + down[2] + down[3] + down[4];
    if (!ratioOk(down) || Math.abs(downTotal - total) * 2 >= total) {
      return;
    }
    float centreY = row - down[4] - down[3] - down[2] / 2f;
    float moduleSize = (total + downTotal) / 14f;
    for (int i = 0; i < centres.size(); i++) {
      if (centres.get(i).aboutEquals(moduleSize, centreY, centreX)) {
        centres.set(i, centres.get(i).combineEstimate(centreY, centreX, moduleSize));
        return;
      }
    }
    FinderPattern pattern = new FinderPattern(centreX, centreY, moduleSize);
    centres.add(pattern);
    if (callback != null) {
      callback.foundPossibleResultPoint(pattern);
    }
  }

  /** The corner opposite the longest side is top-left; the turn from it decides the other two. */
  private static FinderPattern[] order(FinderPattern a, FinderPattern b, FinderPattern c) {
    float ab = FinderPattern.distance(a, b);
    float bc = FinderPattern.distance(b, c);
    float ac = FinderPattern.distance(a, c);
    FinderPattern corner;
    FinderPattern first;
    FinderPattern third;
    if (bc >= ab && bc >= ac) {
      corner = a;
      first = b;
      third = c;
    } else if (ac >= ab && ac >= bc) {
      corner = b;
      first = a;
      third = c;
    } else {
      corner = c;
      first = a;
      third = b;
    }
    float turn = (third.getX() - corner.getX()) * (first.getY() - corner.getY())
        - (third.getY() - corner.getY()) * (first.getX() - corner.getX());
    if (turn < 0) {
      FinderPattern swap = first;
      first = third;
      third = swap;
    }
    return new FinderPattern[] {first, corner, third};
  }
}
