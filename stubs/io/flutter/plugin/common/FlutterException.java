// Stand-in for the Flutter embedding's FlutterException (io.flutter is served by no registry here).
package io.flutter.plugin.common;

public class FlutterException extends RuntimeException {
  public final String code;
  public final Object details;

  FlutterException(String code, String message, Object details) {
    super(message);
    this.code = code;
    this.details = details;
  }
}
