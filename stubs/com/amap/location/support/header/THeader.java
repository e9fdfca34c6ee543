// Stand-in for the AMap location SDK's upload header table (vendor code): one FlatBuffers table
// whose fields follow createTHeader's parameters, slot 0 to 12.
package com.amap.location.support.header;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public class THeader extends Table {

  public static int createTHeader(FlatBufferBuilder builder, short productId, int deviceId,
      int productVersion, byte platform, int deviceName, int model, int manufacturer, int empty,
      long mac, int imei, int imsi, int osVersion, int sdkVersion) {
    builder.r(13);
    builder.d(8, mac);
    builder.f(12, sdkVersion);
    builder.f(11, osVersion);
    builder.f(10, imsi);
    builder.f(9, imei);
    builder.f(7, empty);
    builder.f(6, manufacturer);
    builder.f(5, model);
    builder.f(4, deviceName);
    builder.f(2, productVersion);
    builder.f(1, deviceId);
    builder.g(0, productId);
    builder.b(3, platform);
    return builder.j();
  }
}
