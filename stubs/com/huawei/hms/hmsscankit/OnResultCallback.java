// Stand-in for the Huawei HMS Scan Kit's result callback (vendor SDK, served by no registry).
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

public interface OnResultCallback {
  void onResult(HmsScan[] results);
}
