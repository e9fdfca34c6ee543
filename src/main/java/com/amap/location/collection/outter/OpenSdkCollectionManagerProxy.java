/*
 * Feeds wifi scan RSSI into the freshness cache, and packages device details and collected records
 * into flatbuffers bytes that are posted to the collection server. buildHeader yields header
 * bytes, and buildUploadData wraps them with an optional trace and the list of CollectionData.
 * upload sends the result and reports whether the server accepted it. Both build methods drive the
 * single UploadBufferBuilder.INSTANCE builder and its buffer without a lock of their own, and each
 * begins by handing that buffer to the builder.
 */
package com.amap.location.collection.outter;

import android.util.Base64;

import com.amap.location.collection.builder.AbstractBuilder;
import com.amap.location.collection.builder.UploadBufferBuilder;
import com.amap.location.collection.common.CollectionData;
import com.amap.location.collection.data.flatbuffers.RootTUploadData;
import com.amap.location.collection.data.flatbuffers.TData;
import com.amap.location.collection.freshness.RssiInfoManager;
import com.amap.location.collection.freshness.RssiManager;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.header.THeader;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpResponse;
import com.google.flatbuffers.FlatBufferBuilder;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class OpenSdkCollectionManagerProxy {

    /**
     * 更新wifi的新鲜度
     */
    public static void updateWifiRssi(ArrayList<AmapWifi> wifis) {
        // Locks the same monitor as RssiManager's static synchronized methods, so this update
        // cannot interleave with updateCellRssi or getCellFreshness.
        synchronized (RssiManager.class) {
            if (wifis == null || wifis.isEmpty()) {
                return;
            }
            ArrayList<RssiManager.WiFiRssiInfo> wifisInCache = new ArrayList<>(wifis.size());
            for (AmapWifi amapWifi : wifis) {
                // The mac, already a long, becomes the key that RssiInfoManager tracks for this
                // access point.
                long wifiId = amapWifi.mac;
                int rssi = amapWifi.rssi;

                RssiManager.WiFiRssiInfo wifiRssiInfo = new RssiManager.WiFiRssiInfo();
                wifiRssiInfo.wifiId = wifiId;
                wifiRssiInfo.rssi = rssi;
                wifisInCache.add(wifiRssiInfo);
            }
            RssiInfoManager.getInstance().updateWifis(wifisInCache);
        }
    }

    public static byte[] buildHeader() {
        AbstractBuilder uploadBuilder = UploadBufferBuilder.INSTANCE;
        uploadBuilder.builder.init(uploadBuilder.buffer, FlatBufferBuilder.HeapByteBufferFactory.INSTANCE);
        try {
            // Each string is added and its returned int kept, because createTHeader takes those
            // ints rather than the strings themselves.
            int deviceIdOffset = uploadBuilder.builder.createString(HeaderConfig.deviceId);
            int productVersionOffset = uploadBuilder.builder.createString(HeaderConfig.productVersion);
            int deviceNameOffset = uploadBuilder.builder.createString(HeaderConfig.deviceName);
            int modelOffset = uploadBuilder.builder.createString(HeaderConfig.model);
            int manufacturerOffset = uploadBuilder.builder.createString(HeaderConfig.manufacturer);
            int emptyOffset = uploadBuilder.builder.createString("");
            long mac = AmapWifi.macToLong(HeaderConfig.mac);
            int imeiOffset = uploadBuilder.builder.createString(HeaderConfig.imei);
            int imsiOffset = uploadBuilder.builder.createString(HeaderConfig.imsi);
            int osVersionOffset = uploadBuilder.builder.createString(HeaderConfig.osVersion);
            int sdkVersionOffset = uploadBuilder.builder.createString(HeaderConfig.sdkVersion);
            // platform is narrowed to a byte here, while productId is passed through as it is.
            int headerOffset = THeader.createTHeader(uploadBuilder.builder, HeaderConfig.productId, deviceIdOffset,
                    productVersionOffset, (byte) HeaderConfig.platform, deviceNameOffset, modelOffset,
                    manufacturerOffset, emptyOffset, mac, imeiOffset, imsiOffset, osVersionOffset, sdkVersionOffset);
            uploadBuilder.builder.finish(headerOffset);
            return uploadBuilder.builder.sizedByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when dataArray is null or empty, when header is null, or when anything throws,
     * such as a record with a null payload.
     */
    public static byte[] buildUploadData(byte[] header, byte[] trace, List<CollectionData> dataArray) {
        AbstractBuilder uploadBuilder = UploadBufferBuilder.INSTANCE;
        FlatBufferBuilder builder = uploadBuilder.builder;
        if (dataArray != null) {
            try {
                int size = dataArray.size();
                if (size > 0 && header != null) {
                    uploadBuilder.builder.init(uploadBuilder.buffer, FlatBufferBuilder.HeapByteBufferFactory.INSTANCE);
                    // reading the field makes sure the table class is initialized
                    int rootDefault = RootTUploadData.DEFAULT_VALUE;
                    builder.startVector(1, header.length, 1);
                    // Header bytes are handed to the builder from the last index down to the
                    // first; the payload and trace loops follow the same pattern.
                    for (int i = header.length - 1; i >= 0; i--) {
                        builder.addByte(header[i]);
                    }
                    int headerOffset = builder.endVector();
                    int[] dataOffsets = new int[size];
                    for (int i = 0; i < size; i++) {
                        CollectionData data = dataArray.get(i);
                        byte[] payload = data.payload;
                        int dataDefault = TData.DEFAULT_VALUE;
                        builder.startVector(1, payload.length, 1);
                        for (int j = payload.length - 1; j >= 0; j--) {
                            builder.addByte(payload[j]);
                        }
                        int payloadOffset = builder.endVector();
                        // The int type is cast to a byte, so values outside -128..127 wrap; 200,
                        // for example, is stored as -56.
                        byte type = (byte) data.type;
                        builder.startTable(2);
                        builder.addOffset(1, payloadOffset, 0);
                        builder.addByte(0, type, 0);
                        dataOffsets[i] = builder.endTable();
                    }
                    builder.startVector(4, size, 4);
                    // Record ints are handed over from last to first, matching the reverse order
                    // of the byte loops.
                    for (int i = size - 1; i >= 0; i--) {
                        builder.addOffset(dataOffsets[i]);
                    }
                    int dataVectorOffset = builder.endVector();
                    int traceOffset;
                    if (trace != null) {
                        builder.startVector(1, trace.length, 1);
                        for (int i = trace.length - 1; i >= 0; i--) {
                            builder.addByte(trace[i]);
                        }
                        traceOffset = builder.endVector();
                    } else {
                        // A null trace is passed on as 0 in place of an offset.
                        traceOffset = 0;
                    }
                    builder.startTable(3);
                    builder.addOffset(2, dataVectorOffset, 0);
                    builder.addOffset(1, traceOffset, 0);
                    builder.addOffset(0, headerOffset, 0);
                    builder.finish(builder.endTable());
                    return builder.sizedByteArray();
                }
            } catch (Throwable e) {
            }
        }
        return null;
    }

    public static boolean upload(byte[] content) {
        // Returns true only when the post gets status 200 and a body that decodes as UTF-8 to
        // exactly true. Null content, any other status, a missing body or any exception give
        // false.
        if (content != null) {
            try {
                HttpRequest request = new HttpRequest();
                request.headers.put("Content-Type", "application/octet-stream");
                // Example: productId 7 gives the text lc_7 before Base64 encoding without line
                // wrapping; getBytes uses the platform default charset.
                request.headers.put("aps_c_src",
                        Base64.encodeToString(("lc_" + (int) HeaderConfig.productId).getBytes(), Base64.NO_WRAP));
                // Joins productVersion and deviceId with an asterisk, then Base64-encodes the
                // result the same way.
                request.headers.put("aps_c_key",
                        Base64.encodeToString((HeaderConfig.productVersion + "*" + HeaderConfig.deviceId).getBytes(),
                                Base64.NO_WRAP));
                request.body = content;
                request.url = "https://".concat("collector.example/collection/collectData?src=baseCol&ver=v74&");
                HttpResponse response = AmapContext.network.post(request);
                byte[] responseBody;
                if (response != null && response.statusCode == 200) {
                    responseBody = response.body;
                } else {
                    responseBody = null;
                }
                if (responseBody != null && "true".equals(new String(responseBody, StandardCharsets.UTF_8))) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

}
