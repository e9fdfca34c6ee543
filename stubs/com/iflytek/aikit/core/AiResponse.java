// Stand-in for the iFlytek AIKit SDK (served by no registry): one keyed result of an ability.
package com.iflytek.aikit.core;

public class AiResponse {
  public enum DataType {
    TEXT(0), AUDIO(1);

    private final int value;

    DataType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }

  public enum VarType {
    STRING(0), BYTES(1);

    private final int value;

    VarType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }

  private final String key;
  private final byte[] value;
  private final DataType type;
  private final int status;

  AiResponse(String key, byte[] value, DataType type, int status) {
    this.key = key;
    this.value = value;
    this.type = type;
    this.status = status;
  }

  public String getKey() {
    return key;
  }

  public byte[] getValue() {
    return value;
  }

  public DataType getType() {
    return type;
  }

  public VarType getVarType() {
    return type == DataType.TEXT ? VarType.STRING : VarType.BYTES;
  }

  public int getLen() {
    return value.length;
  }

  public int getStatus() {
    return status;
  }
}
