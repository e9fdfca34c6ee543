// Stand-in for the AMap location SDK's Wi-Fi scan bean (vendor code).
package com.amap.location.support.bean.wifi;

public class AmapWifi {
  public long mac;
  public String ssid;
  public int frequency;
  public int rssi;
  public short freshness;

  /** "aa:bb:cc:dd:ee:ff" as a number, e.g. "00:00:00:00:1a:2b" gives 0x1A2B; -1 if unreadable. */
  public static long macToLong(String mac) {
    try {
      String hex = mac.replace(":", "");
      return hex.length() == 12 ? Long.parseLong(hex, 16) : -1;
    } catch (RuntimeException e) {
      return -1;
    }
  }
}
