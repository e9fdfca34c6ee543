// Stand-in for the Huawei Scan Kit's decode hint keys (vendor SDK).
package com.huawei.hms.scankit.aiscan.common;

public enum DecodeHintType {
  /** A ResultPointCallback told of each possible pattern centre. */
  NEED_RESULT_POINT_CALLBACK
}
