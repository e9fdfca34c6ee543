// Stand-in for the AMap location SDK's HTTP request bean (vendor code).
package com.amap.location.support.network;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
  public String url;
  public final Map<String, String> headers = new HashMap<>();
  public byte[] body;
}
