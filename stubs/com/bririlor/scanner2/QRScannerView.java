// Stand-in for the scanner's camera view (the camera is a device): it keeps the texts of the
// last results the scan kit handed it.
package com.bririlor.scanner2;

import com.huawei.hms.ml.scan.HmsScan;

import java.util.ArrayList;
import java.util.List;

public class QRScannerView {
  public final List<String> results = new ArrayList<>();

  public static void handleScanResult(QRScannerView view, HmsScan[] scans) {
    view.results.clear();
    for (HmsScan scan : scans) {
      view.results.add(scan.originalValue);
    }
  }
}
