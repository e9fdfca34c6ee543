// Stand-in for the iFlytek AIKit SDK (served by no registry): the position of a written chunk.
package com.iflytek.aikit.core;

public enum AiStatus {
  BEGIN, CONTINUE, END, ONCE
}
