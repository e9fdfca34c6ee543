// Stand-in for the Huawei Scan Kit's detection failure (vendor SDK, served by no registry): one
// shared instance without a stack trace.
package com.huawei.hms.scankit.aiscan.common;

public final class AIScanException extends Exception {
  private static final AIScanException INSTANCE = new AIScanException();

  private AIScanException() {
    super("no code found", null, false, false);
  }

  public static AIScanException getInstance() {
    return INSTANCE;
  }
}
