// Stand-in for the Azure Speech SDK (served by no registry here): the listeners of one event.
package com.microsoft.cognitiveservices.speech.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventHandlerImpl<T> {
  private final List<EventHandler<T>> listeners = new CopyOnWriteArrayList<>();

  public void addEventListener(EventHandler<T> listener) {
    listeners.add(listener);
  }

  public void fireEvent(Object sender, T e) {
    for (EventHandler<T> listener : listeners) listener.onEvent(sender, e);
  }
}
