// Stand-in for the AMap location SDK's HTTP response bean (vendor code).
package com.amap.location.support.network;

public class HttpResponse {
  public int statusCode;
  public byte[] body;
}
