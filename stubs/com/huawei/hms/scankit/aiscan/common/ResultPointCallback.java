// Stand-in for the Huawei Scan Kit's result point callback (vendor SDK).
package com.huawei.hms.scankit.aiscan.common;

public interface ResultPointCallback {
  void foundPossibleResultPoint(ResultPoint point);
}
