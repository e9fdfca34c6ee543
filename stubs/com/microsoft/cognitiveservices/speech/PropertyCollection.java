// Stand-in for the Azure Speech SDK (served by no registry here): named properties.
package com.microsoft.cognitiveservices.speech;

import java.util.EnumMap;
import java.util.Map;

public class PropertyCollection {
  private final Map<PropertyId, String> values = new EnumMap<>(PropertyId.class);

  public String getProperty(PropertyId id) {
    return values.getOrDefault(id, "");
  }

  public void setProperty(PropertyId id, String value) {
    values.put(id, value);
  }
}
