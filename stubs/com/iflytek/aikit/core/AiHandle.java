// Stand-in for the iFlytek AIKit SDK (served by no registry): one started ability session.
package com.iflytek.aikit.core;

import java.io.ByteArrayOutputStream;
import java.util.Map;

public class AiHandle {
  private final int code;
  private final int id;
  final String ability;
  final Map<String, Object> params;
  final Object usrContext;
  final ByteArrayOutputStream audio = new ByteArrayOutputStream();
  int unread;
  boolean ended;
  boolean finished;

  AiHandle(int code, int id, String ability, Map<String, Object> params, Object usrContext) {
    this.code = code;
    this.id = id;
    this.ability = ability;
    this.params = params;
    this.usrContext = usrContext;
  }

  public int getCode() {
    return code;
  }

  public int getI() {
    return id;
  }

  public int getId() {
    return id;
  }
}
