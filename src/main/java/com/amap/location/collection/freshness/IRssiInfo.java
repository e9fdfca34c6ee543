/*
 * One scanned cell or access point as RssiInfoManager tracks it: a 64-bit id and its RSSI.
 */
package com.amap.location.collection.freshness;

public interface IRssiInfo {

    int getRssi();

    long getId();
}
