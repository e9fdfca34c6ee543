// Stand-in for the Huawei HMS Scan Kit's scan result (vendor SDK): the decoded text.
package com.huawei.hms.ml.scan;

public class HmsScan {
  public final String originalValue;

  public HmsScan(String originalValue) {
    this.originalValue = originalValue;
  }
}
