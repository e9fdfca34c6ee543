/*
 * Builds location-collection buffers with FpsBufferBuilder and OpenSdkCollectionManagerProxy, then
 * reads them back by hand in the FlatBuffers little-endian layout. The read helpers all work on
 * the shared buffer field, which finish or read replace. Every field, table or vector lookup must
 * therefore come after the call that produced the buffer under test. ref(0) gives the root table,
 * and field finds a slot through the table's vtable. The tests cover cell info with freshness and
 * history, the Wi-Fi list and GNSS scaling, and the upload envelope together with its HTTP post
 * through a stubbed network.
 */
package com.pelvolin.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.util.Base64;
import com.amap.location.collection.builder.FpsBufferBuilder;
import com.amap.location.collection.collector.CellCollector;
import com.amap.location.collection.common.CollectionData;
import com.amap.location.collection.freshness.RssiManager;
import com.amap.location.collection.outter.OpenSdkCollectionManagerProxy;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.cell.AmapCellCdma;
import com.amap.location.support.bean.cell.AmapCellGsm;
import com.amap.location.support.bean.cell.AmapCellLte;
import com.amap.location.support.bean.location.AmapLocationGnss;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Builds the collection buffers and reads them back field by field. */
@RunWith(RobolectricTestRunner.class)
public class AmapCollectionTest {

  /**
   * The buffer that every reader works on. It is replaced by each finish or read.
   */
  private ByteBuffer buffer;

  /**
   * Finishes the builder at root and wraps the sized bytes, whose first int is the offset of the
   * root table.
   */
  private ByteBuffer finish(FpsBufferBuilder fps, int root) {
    fps.builder.finish(root);
    return read(fps.builder.sizedByteArray());
  }

  private ByteBuffer read(byte[] bytes) {
    return buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
  }

  /** Position of a table's field by slot through its vtable, 0 when absent. */
  private int field(int table, int slot) {
    // A table starts with a signed offset back to its vtable. A table at 40 holding 12 has its
    // vtable at 28.
    int vtable = table - buffer.getInt(table);
    // A vtable holds its own byte size, then the table size, then one 16-bit offset per slot. Slot
    // 2 therefore sits at byte 8.
    int at = 4 + 2 * slot;
    // A slot past the vtable's end or with offset 0 was not written, meaning the default value.
    // Returning 0 lets the tests assert absence.
    return at < buffer.getShort(vtable) && buffer.getShort(vtable + at) != 0 ? table + buffer.getShort(vtable + at) : 0;
  }

  private int ref(int position) {
    // Offsets count from where they are stored, so the result is the stored int plus the position.
    return position + buffer.getInt(position);
  }

  private int table(int table, int slot) {
    return ref(field(table, slot));
  }

  private byte[] bytes(int table, int slot) {
    int vector = table(table, slot);
    // A vector or string is an int length followed by its bytes. The length does not count a
    // string's terminator.
    byte[] out = new byte[buffer.getInt(vector)];
    buffer.get(vector + 4, out);
    return out;
  }

  private String string(int table, int slot) {
    return new String(bytes(table, slot), StandardCharsets.UTF_8);
  }

  /** Table at index i of the vector of tables in the given field. */
  private int element(int table, int slot, int i) {
    // A vector of tables holds one 4-byte offset per element after its length, each relative to
    // its own slot. Element 1 is read at vector + 8.
    return ref(table(table, slot) + 4 + 4 * i);
  }

  @Test
  public void cellsAndHistoryCarryFreshnessAndRoundTrip() {
    AmapCellGsm gsm = new AmapCellGsm();
    gsm.mcc = "460";
    gsm.mnc = "0x";
    gsm.lac = 1;
    gsm.cid = 2;
    gsm.signalStrength = -80;
    gsm.registered = true;
    AmapCellLte lte = new AmapCellLte();
    lte.tac = 5;
    lte.ci = 6;
    lte.signalStrength = -90;
    // The same two cells are fed twice, with only the GSM strength changed in between. The GSM
    // cell then carries freshness 1 and is written with -70.
    RssiManager.updateCellRssi(List.of(gsm, lte));
    gsm.signalStrength = -70;
    RssiManager.updateCellRssi(List.of(gsm, lte));
    AmapCellCdma cdma = new AmapCellCdma();
    cdma.sid = 13;
    // The history cell was updated 60 s ago, and it is expected as 60 in slot 4 of its cell table.
    cdma.updateTime = SystemClock.elapsedRealtime() - 60_000;
    CellCollector.CellInfo info = new CellCollector.CellInfo();
    info.cells.add(gsm);
    info.cells.add(lte);
    info.historyCells.add(cdma);
    info.key = "k1";
    info.type = 3;

    FpsBufferBuilder fps = new FpsBufferBuilder();
    finish(fps, fps.buildCellInfo(info));
    int root = ref(0);
    // Root slots are 0 key string, 1 type byte, 2 current cells and 3 history cells.
    assertEquals("k1", string(root, 0));
    assertEquals(3, buffer.get(field(root, 1)));
    assertEquals(2, buffer.getInt(table(root, 2)));
    int gsmEntry = element(root, 2, 0);
    // Each cell entry has slot 0 as a byte, slot 2 as a short, slot 3 as a byte and slot 4 as the
    // nested cell table.
    assertEquals(1, buffer.get(field(gsmEntry, 0)));
    assertEquals(1, buffer.getShort(field(gsmEntry, 2)));
    assertEquals(1, gsm.freshness);
    assertEquals(1, buffer.get(field(gsmEntry, 3)));
    int gsmTable = table(gsmEntry, 4);
    // The mcc string "460" is stored as the int 460.
    assertEquals(460, buffer.getInt(field(gsmTable, 0)));
    assertEquals(0, field(gsmTable, 1)); // an mnc of 0 is the default, so it is left out
    assertEquals(2, buffer.getInt(field(gsmTable, 3)));
    assertEquals(-70, buffer.getInt(field(gsmTable, 4)));
    int lteEntry = element(root, 2, 1);
    assertEquals(-1, buffer.getShort(field(lteEntry, 2)));
    assertEquals(3, buffer.get(field(lteEntry, 3)));
    assertEquals(5, buffer.getInt(field(table(lteEntry, 4), 2)));
    int history = element(root, 3, 0);
    assertEquals(2, buffer.get(field(history, 0)));
    int cdmaTable = table(history, 1);
    assertEquals(13, buffer.getInt(field(cdmaTable, 1)));
    assertEquals(60, buffer.getShort(field(cdmaTable, 4)));

    // A cell of none of the known kinds makes the whole build fail with -1.
    info.cells.add(new AmapCell() { });
    assertEquals(-1, new FpsBufferBuilder().buildCellInfo(info));

    // A null cell list still builds, with an empty cell vector while the history entry stays.
    info.cells = null;
    fps = new FpsBufferBuilder();
    finish(fps, fps.buildCellInfo(info));
    assertEquals(0, buffer.getInt(table(ref(0), 2)));
    assertEquals(2, buffer.get(field(element(ref(0), 3, 0), 0)));
  }

  @Test
  public void wifiListMarksTheCurrentAccessPointAndGnssIsScaled() {
    AmapWifi home = new AmapWifi();
    home.mac = 0x1A2B;
    home.ssid = "home";
    home.rssi = -50;
    home.frequency = 2412;
    AmapWifi other = new AmapWifi();
    other.mac = 0x3C;
    other.rssi = -60;
    ArrayList<AmapWifi> wifis = new ArrayList<>(List.of(home, other));
    OpenSdkCollectionManagerProxy.updateWifiRssi(wifis);

    FpsBufferBuilder fps = new FpsBufferBuilder();
    // An empty Wi-Fi list cannot be built and returns -1.
    assertEquals(-1, fps.buildWifiList(0x1A2B, new ArrayList<>()));
    finish(fps, fps.buildWifiList(0x1A2B, wifis));
    int root = ref(0);
    int first = element(root, 0, 0);
    // The access point whose mac equals the first argument gets 1 in slot 0. The other one leaves
    // slot 0 unwritten.
    assertEquals(1, buffer.get(field(first, 0)));
    assertEquals(0x1A2B, buffer.getLong(field(first, 1)));
    assertEquals(-50, buffer.getShort(field(first, 2)));
    assertEquals("home", string(first, 3));
    assertEquals(-1, buffer.getShort(field(first, 4)));
    assertEquals(2412, buffer.getShort(field(first, 5)));
    int second = element(root, 0, 1);
    assertEquals(0, field(second, 0));
    // A missing ssid is written as an empty string, not left out.
    assertEquals("", string(second, 3));

    AmapLocationGnss gnss = new AmapLocationGnss();
    gnss.longitude = 116.3974281;
    gnss.latitude = -33.8688197;
    gnss.timestamp = 1234L;
    gnss.fixType = 2;
    FpsBufferBuilder gps = new FpsBufferBuilder();
    finish(gps, gps.buildGnss(gnss));
    root = ref(0);
    assertEquals(1234L, buffer.getLong(field(root, 1)));
    // Degrees are multiplied by one million and truncated toward zero: 116.3974281 gives
    // 116397428, and -33.8688197 gives -33868819, not -33868820.
    assertEquals(116397428, buffer.getInt(field(root, 2)));
    assertEquals(-33868819, buffer.getInt(field(root, 3)));
    assertEquals(2, buffer.get(field(root, 8)));
  }

  @Test
  public void uploadDataWrapsHeaderAndRecordsAndIsPosted() {
    // HeaderConfig is static, so these values persist into anything that runs later in the same
    // process.
    HeaderConfig.productId = 7;
    HeaderConfig.deviceId = "dev-1";
    HeaderConfig.productVersion = "2.0";
    HeaderConfig.mac = "00:00:00:00:1a:2b";
    byte[] header = OpenSdkCollectionManagerProxy.buildHeader();
    read(header);
    int root = ref(0);
    assertEquals("dev-1", string(root, 1));
    // The mac string "00:00:00:00:1a:2b" is stored in slot 8 as the long 0x1A2B.
    assertEquals(0x1A2B, buffer.getLong(field(root, 8)));

    // With no records there is nothing to upload, and the result is null.
    assertNull(OpenSdkCollectionManagerProxy.buildUploadData(header, null, List.of()));
    // Record type 200 does not fit a signed byte, so it reads back as 200 - 256 = -56. The
    // 6000-byte record is kept whole.
    byte[] upload = OpenSdkCollectionManagerProxy.buildUploadData(header, null,
        List.of(new CollectionData(200, new byte[] {1, 2, 3}), new CollectionData(1, new byte[6000])));
    read(upload);
    root = ref(0);
    assertArrayEquals(header, bytes(root, 0));
    // The null second argument leaves slot 1 unwritten.
    assertEquals(0, field(root, 1));
    int record = element(root, 2, 0);
    assertEquals(-56, buffer.get(field(record, 0)));
    assertArrayEquals(new byte[] {1, 2, 3}, bytes(record, 1));
    assertEquals(6000, bytes(element(root, 2, 1), 1).length);

    List<HttpRequest> posted = new ArrayList<>();
    String[] answer = {"true"};
    // Records each request and answers 200 with the current answer[0]. It is a one-element array
    // so the lambda can see the later change to "false".
    AmapContext.network = request -> {
      posted.add(request);
      HttpResponse response = new HttpResponse();
      response.statusCode = 200;
      response.body = answer[0].getBytes(StandardCharsets.UTF_8);
      return response;
    };
    assertTrue(OpenSdkCollectionManagerProxy.upload(upload));
    assertArrayEquals(upload, posted.get(0).body);
    // Both headers are Base64 text: "lc_" plus productId, and productVersion, "*" and deviceId.
    assertEquals("lc_7", new String(Base64.decode(posted.get(0).headers.get("aps_c_src"), Base64.NO_WRAP)));
    assertEquals("2.0*dev-1", new String(Base64.decode(posted.get(0).headers.get("aps_c_key"), Base64.NO_WRAP)));
    answer[0] = "false";
    assertFalse(OpenSdkCollectionManagerProxy.upload(upload));
  }
}
