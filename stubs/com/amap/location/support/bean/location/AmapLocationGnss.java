// Stand-in for the AMap location SDK's GNSS fix bean (vendor code).
package com.amap.location.support.bean.location;

public class AmapLocationGnss {
  public long timestamp;
  public long utcTime;
  public double longitude;
  public double latitude;
  public double altitude;
  public float accuracy;
  public float speed;
  public float bearing;
  public byte fixType;
}
