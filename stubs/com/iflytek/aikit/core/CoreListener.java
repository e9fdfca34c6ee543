// Stand-in for the iFlytek AIKit SDK (served by no registry).
package com.iflytek.aikit.core;

public interface CoreListener {
  void onAuthStateChange(ErrType type, int code);
}
