// Stand-in for the AMap location SDK's CDMA cell bean (vendor code).
package com.amap.location.support.bean.cell;

public class AmapCellCdma extends AmapCell {
  public int sid;
  public int nid;
  public int bid;
  public int latitude;
  public int longitude;
  public int signalStrength;
  public int signalLevel;
}
