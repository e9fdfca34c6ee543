// Stand-in for the AMap location SDK's context (vendor code): only its network, which posts
// with HttpURLConnection; a host may put its own in its place.
package com.amap.location.support;

import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class AmapContext {

  public interface Network {
    HttpResponse post(HttpRequest request) throws Exception;
  }

  public static Network network = request -> {
    HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
    try {
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      for (Map.Entry<String, String> header : request.headers.entrySet()) {
        connection.setRequestProperty(header.getKey(), header.getValue());
      }
      try (OutputStream out = connection.getOutputStream()) {
        out.write(request.body);
      }
      HttpResponse response = new HttpResponse();
      response.statusCode = connection.getResponseCode();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      try (InputStream in = response.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream()) {
        if (in != null) {
          in.transferTo(body);
        }
      }
      response.body = body.toByteArray();
      return response;
    } finally {
      connection.disconnect();
    }
  };
}
