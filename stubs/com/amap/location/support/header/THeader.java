// Stand-in for the AMap location SDK's upload header table (vendor code): one FlatBuffers table
// whose fields follow createTHeader's parameters, slot 0 to 12.
package com.amap.location.support.header;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public class THeader extends Table {

  public static int createTHeader(FlatBufferBuilder builder, short productId, int deviceId,
      int productVersion, byte platform, int deviceName, int model, int manufacturer, int empty,
      long mac, int imei, int imsi, int osVersion, int sdkVersion) {
    builder.startTable(13);
    builder.addLong(8, mac, 0);
    builder.addOffset(12, sdkVersion, 0);
    builder.addOffset(11, osVersion, 0);
    builder.addOffset(10, imsi, 0);
    builder.addOffset(9, imei, 0);
    builder.addOffset(7, empty, 0);
    builder.addOffset(6, manufacturer, 0);
    builder.addOffset(5, model, 0);
    builder.addOffset(4, deviceName, 0);
    builder.addOffset(2, productVersion, 0);
    builder.addOffset(1, deviceId, 0);
    builder.addShort(0, productId, 0);
    builder.addByte(3, platform, 0);
    return builder.endTable();
  }
}
