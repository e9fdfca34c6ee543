/*
 * Feeds directory-listing bytes into the file browse handler as if a device had sent them, then
 * checks what becomes of the root folder. Setup puts the manager mid-read: a storage on the test
 * device, its root folder cached and isReading set, so the handler has a read to complete. Each
 * test sends one data command followed by a stop command.
 */
package com.pelvolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.bean.command.data.DataCmd;
import com.jieli.bluetooth.bean.command.file_op.StopFileBrowseCmd;
import com.jieli.bluetooth.bean.parameter.DataParam;
import com.jieli.bluetooth.bean.parameter.StopFileBrowseParam;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.filebrowse.FileBrowseManager;
import com.jieli.filebrowse.bean.Folder;
import com.jieli.filebrowse.bean.SDCardBean;
import com.jieli.filebrowse.impl.RcspFileBrowseHandler;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class JieliFileBrowseTest {
  private final BluetoothDevice device = ShadowBluetoothDevice.newInstance("10:20:30:40:50:60");
  private final FileBrowseManager files = new FileBrowseManager();
  private RcspFileBrowseHandler handler;
  private Folder root;

  @Before
  public void startRead() {
    // The handler takes its bluetooth manager from the controller, so the controller must be set
    // up first.
    RCSPController.init(RuntimeEnvironment.getApplication(), null);
    handler = new RcspFileBrowseHandler(RCSPController.getInstance().getBluetoothManager(), files, files);
    SDCardBean sd = new SDCardBean();
    sd.type = 1;
    sd.device = device;
    root = new Folder(null, null);
    root.sourceId = 1;
    // The key's 1 equals both the storage type and the root's source id. The handler must resolve
    // this folder for the entries to land in root.
    files.folderCache.put("1_" + device.getAddress(), root);
    files.isReading = true;
    files.readStorage = sd;
  }

  /** flag (bit 0: file), source id, 4-byte cluster, name length, name. */
  private static byte[] entry(boolean isFile, int sourceId, int cluster, String name) {
    // Every field is one byte except the cluster, which is written big-endian. write(int) keeps
    // only the low 8 bits, so a source id or a name over 255 bytes would be cut short. "song.mp3"
    // with cluster 7 gives 01 01 00 00 00 07 08 and the 8 name bytes, 15 in all.
    byte[] text = name.getBytes(StandardCharsets.UTF_8);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(isFile ? 1 : 0);
    out.write(sourceId);
    out.write(new byte[] {(byte) (cluster >> 24), (byte) (cluster >> 16), (byte) (cluster >> 8), (byte) cluster}, 0, 4);
    out.write(text.length);
    out.write(text, 0, text.length);
    return out.toByteArray();
  }

  private void deviceSends(byte[] chunk, int stopReason) {
    // The listing arrives as one data command, then the stop command ends the read with the given
    // reason.
    handler.onRcspDataCmd(device, new DataCmd(new DataParam(12, chunk)));
    handler.onRcspCommand(device, new StopFileBrowseCmd(new StopFileBrowseParam((byte) stopReason)));
  }

  @Test
  public void directoryChunksBecomeTheFolderEntriesInClusterOrder() {
    ByteArrayOutputStream chunk = new ByteArrayOutputStream();
    // Written with cluster 7 first and cluster 3 second, yet Music is expected first, so children
    // must be ordered by cluster, not by arrival.
    chunk.writeBytes(entry(true, 1, 7, "song.mp3"));
    chunk.writeBytes(entry(false, 1, 3, "Music"));
    deviceSends(chunk.toByteArray(), 1);

    assertEquals(2, root.childFiles.size());
    assertEquals("Music", root.childFiles.get(0).name);
    // Flag 0 in its entry makes Music a folder.
    assertTrue(root.childFiles.get(0) instanceof Folder);
    assertEquals("song.mp3", root.childFiles.get(1).name);
    assertTrue(root.loadFinished);
    assertFalse(files.isReading);
  }

  @Test
  public void entriesOfAnotherSourceAreDroppedAndTheReadAskedAgain() {
    deviceSends(entry(true, 2, 7, "other.mp3"), 0);

    // The device is asked for the path again; with no earbuds connected that read fails.
    assertTrue(root.childFiles.isEmpty());
    // The dropped entry leaves nothing buffered in the read stream.
    assertEquals(0, files.readDataStream.size());
    assertFalse(files.isReading);
  }
}
