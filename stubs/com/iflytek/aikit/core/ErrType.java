// Stand-in for the iFlytek AIKit SDK (served by no registry): kinds of state reported to a
// CoreListener.
package com.iflytek.aikit.core;

public enum ErrType {
  AUTH, HTTP, UNKNOWN
}
