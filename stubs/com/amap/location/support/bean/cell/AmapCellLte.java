// Stand-in for the AMap location SDK's LTE cell bean (vendor code).
package com.amap.location.support.bean.cell;

public class AmapCellLte extends AmapCell {
  public String mcc;
  public String mnc;
  public int tac;
  public int ci;
  public int pci;
  public int earfcn;
  public int signalStrength;
  public int signalLevel;
}
