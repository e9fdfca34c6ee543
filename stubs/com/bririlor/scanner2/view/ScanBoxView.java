// Stand-in for the scanner's viewfinder box over the camera preview (a device view): only the
// click listener type that the result forwarder implements.
package com.bririlor.scanner2.view;

public class ScanBoxView {

  public interface ScanBoxClickListener {
  }
}
