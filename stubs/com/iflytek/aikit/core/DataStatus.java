// Stand-in for the iFlytek AIKit SDK (served by no registry): the status of a result.
package com.iflytek.aikit.core;

public enum DataStatus {
  BEGIN(0), CONTINUE(1), END(2), ONCE(3);

  private final int value;

  DataStatus(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
