// Stand-in for the Azure Translator text service (a cloud server that can't be had here): answers
// POST /translate?api-version=3.0&from=..&to=.. on this machine. A missing subscription key is
// refused with 401; else each text is "translated" by tagging it with the target language
// ("de: hello"). Start it with: java -cp target/classes com.microsoft.translator.TranslatorServer PORT
package com.microsoft.translator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class TranslatorServer {
  public static HttpServer start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/translate", TranslatorServer::translate);
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException {
    start(Integer.parseInt(args[0]));
  }

  private static void translate(HttpExchange exchange) throws IOException {
    String key = exchange.getRequestHeaders().getFirst("Ocp-Apim-Subscription-Key");
    String to = "";
    for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
      // With several to= parameters only the last is kept and one translation is given per text;
      // the real service answers with one translation per target language.
      if (pair.startsWith("to=")) to = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
    }
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    StringBuilder answer = new StringBuilder("[");
    int code = 200;
    // Only the key header counts here, whereas the real service also accepts an Authorization
    // bearer token.
    if (key == null || key.isBlank()) {
      code = 401;
      answer = new StringBuilder("{\"error\":{\"code\":401000,\"message\":\"The request is not authorized because credentials are missing or invalid.\"}}");
    } else {
      for (String text : texts(body)) {
        if (answer.length() > 1) answer.append(',');
        answer.append("{\"translations\":[{\"text\":").append(quote(to + ": " + text))
            .append(",\"to\":").append(quote(to)).append("}]}");
      }
      answer.append(']');
    }
    byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    exchange.sendResponseHeaders(code, out.length);
    try (OutputStream stream = exchange.getResponseBody()) {
      stream.write(out);
    }
  }

  /** The string values of the "Text" members of a body like [{"Text":"hello"}]. */
  private static List<String> texts(String body) {
    List<String> texts = new ArrayList<>();
    for (int at = body.indexOf("\"Text\""); at >= 0; at = body.indexOf("\"Text\"", at + 1)) {
      int i = body.indexOf('"', body.indexOf(':', at + 6)) + 1;
      StringBuilder text = new StringBuilder();
      for (char c = body.charAt(i); c != '"'; c = body.charAt(++i)) {
        if (c == '\\') {
          c = body.charAt(++i);
          if (c == 'u') {
            c = (char) Integer.parseInt(body.substring(i + 1, i + 5), 16);
            i += 4;
          } else if ("bfnrt".indexOf(c) >= 0) {
            c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
          }
        }
        text.append(c);
      }
      texts.add(text.toString());
    }
    return texts;
  }

  private static String quote(String text) {
    StringBuilder quoted = new StringBuilder("\"");
    for (char c : text.toCharArray()) {
      if (c == '"' || c == '\\') quoted.append('\\').append(c);
      else if (c < ' ') quoted.append(String.format("\\u%04x", (int) c));
      else quoted.append(c);
    }
    return quoted.append('"').toString();
  }
}
