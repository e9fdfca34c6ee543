// Stand-in for the AMap location SDK's device header settings (vendor code): values the host
// app fills in before collected data is uploaded.
package com.amap.location.support.header;

public class HeaderConfig {
  public static short productId;
  public static int platform;
  public static String deviceId;
  public static String productVersion;
  public static String deviceName;
  public static String model;
  public static String manufacturer;
  public static String mac;
  public static String imei;
  public static String imsi;
  public static String osVersion;
  public static String sdkVersion;
}
