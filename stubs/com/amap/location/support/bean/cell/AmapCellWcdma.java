// Stand-in for the AMap location SDK's WCDMA cell bean (vendor code).
package com.amap.location.support.bean.cell;

public class AmapCellWcdma extends AmapCell {
  public String mcc;
  public String mnc;
  public int lac;
  public int cid;
  public int psc;
  public int uarfcn;
  public int signalStrength;
  public int signalLevel;
}
