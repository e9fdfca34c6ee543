// Stand-in for the AMap location SDK's GSM cell bean (vendor code).
package com.amap.location.support.bean.cell;

public class AmapCellGsm extends AmapCell {
  public String mcc;
  public String mnc;
  public int lac;
  public int cid;
  public int signalStrength;
  public int signalLevel;
  public int bsic;
  public int arfcn;
}
