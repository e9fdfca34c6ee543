// Stand-in for the AMap location SDK's cell bean (vendor code, served by no registry): the
// fields the collection builders read and write.
package com.amap.location.support.bean.cell;

public abstract class AmapCell {
  /** Signed seconds since the signal last changed, set from the freshness cache. */
  public int freshness;
  public boolean registered;
  /** SystemClock.elapsedRealtime() of the last update. */
  public long updateTime;
}
