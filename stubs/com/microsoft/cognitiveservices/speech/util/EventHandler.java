// Stand-in for the Azure Speech SDK (served by no registry here): an event listener.
package com.microsoft.cognitiveservices.speech.util;

public interface EventHandler<T> {
  void onEvent(Object sender, T e);
}
