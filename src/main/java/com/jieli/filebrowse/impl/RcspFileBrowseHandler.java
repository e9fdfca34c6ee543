/*
 * Handles RCSP callbacks from a connected device for storage status, directory listing and lyric
 * transfer, feeding the results into two FileBrowseManager instances. Storage lists arrive either
 * unsolicited through command 9 or as the reply to a query sent after init or a device switch, and
 * both paths end in handleDeviceStorageState. Directory data arrives as data-command chunks with
 * opcode 12 collected in fileManager.readDataStream, and is parsed only when the device later
 * sends a stop-browse command. Lyric chunks with opcode 15 collect in lrcManager.lrcBuffer until a
 * chunk whose first byte is 0xFF ends the transfer. These callbacks read, grow and reset that read
 * and lyric state directly on the managers.
 */
package com.jieli.filebrowse.impl;

import app.callbacks.FileComparator;
import support.ObserverAdapter;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.GetSysInfoCmd;
import com.jieli.bluetooth.bean.command.UpdateSysInfoCmd;
import com.jieli.bluetooth.bean.command.data.DataCmd;
import com.jieli.bluetooth.bean.command.file_op.StopFileBrowseCmd;
import com.jieli.bluetooth.bean.command.file_op.StopLrcGetCmd;
import com.jieli.bluetooth.bean.device.status.DevStorageInfo;
import com.jieli.bluetooth.bean.parameter.DataParam;
import com.jieli.bluetooth.bean.parameter.StopFileBrowseParam;
import com.jieli.bluetooth.bean.parameter.UpdateSysInfoParam;
import com.jieli.bluetooth.bean.response.SysInfoResponse;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.impl.JL_BluetoothManager;
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspCallback;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.filebrowse.CHexConverUtil;
import com.jieli.filebrowse.FileBrowseManager;
import com.jieli.filebrowse.bean.File;
import com.jieli.filebrowse.bean.FileStruct;
import com.jieli.filebrowse.bean.Folder;
import com.jieli.filebrowse.bean.PathData;
import com.jieli.filebrowse.bean.RegFile;
import com.jieli.filebrowse.bean.SDCardBean;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every entry point checks fileManager or lrcManager for null before using it, so either may be
 * absent, while bluetoothManager is used without a check and must be set.
 */
public class RcspFileBrowseHandler extends OnRcspCallback {

    public final JL_BluetoothManager bluetoothManager;
    public final com.jieli.filebrowse.FileBrowseManager fileManager;
    /**
     * Only its lyric buffer fields, its failure hook and lrcObserverCbManager are touched here.
     */
    public final com.jieli.filebrowse.FileBrowseManager lrcManager;

    public RcspFileBrowseHandler(JL_BluetoothManager bluetoothManager, com.jieli.filebrowse.FileBrowseManager fileManager, com.jieli.filebrowse.FileBrowseManager lrcManager) {
        this.bluetoothManager = bluetoothManager;
        this.fileManager = fileManager;
        this.lrcManager = lrcManager;
    }

    /**
     * Parses a storage attribute of type 2 into SDCardBean entries, tags each with the device and
     * hands the list to fileManager; attributes of any other type are ignored. When the device
     * info is null, none of the support checks below match.
     */
    public final void handleDeviceStorageState(BluetoothDevice device, AttrBean attrBean) {
        int type = 0xFF & attrBean.getType();
        if (type == 2) {
            DevStorageInfo devStorageInfo = new DevStorageInfo();
            // parseData runs inside the log message, so removing this log call would also drop the
            // parse and leave the storage list unfilled.
            JL_Log.d("RcspFileBrowseHandler", "handleDeviceStorageState", "size : " + devStorageInfo.parseData(attrBean.getAttrData()));
            List<SDCardBean> sdCardStates = devStorageInfo.getStorageStates();
            List<SDCardBean> filterList = new ArrayList<>();
            TargetInfoResponse infoResponse = bluetoothManager.getDeviceInfo(device);
            for (SDCardBean state : sdCardStates) {
                // Null entries are skipped, so they never reach the listeners.
                if (state == null) continue;
                state.device = device;
                JL_Log.d("RcspFileBrowseHandler", "handleDeviceStorageState", state.toString());
                if (state.type == 0 &&
                        infoResponse != null && infoResponse.isSupportUsb()) {
                    filterList.add(state);
                    continue;
                }
                if (state.type == 1 &&
                        infoResponse != null && infoResponse.isSupportSd0()) {
                    filterList.add(state);
                    continue;
                }
                if (state.type == 2 &&
                        infoResponse != null && infoResponse.isSupportSd1()) {
                    filterList.add(state);
                    continue;
                }
                filterList.add(state);
            }
            // Called even when the list is empty.
            if (fileManager != null) {
                fileManager.onStorageStatesChange(filterList);
            }
        }
    }

    /**
     * Logs every connection change; on status 0 it clears the cached folder trees whose cache key
     * ends with that device's address.
     */
    @Override
    public final void onConnectStateChange(BluetoothDevice device, int status) {
        if (null != fileManager && null != device) {
            JL_Log.i("FileBrowseManager", "onBluetoothConnectionChange", "device : " + BluetoothUtil.printBtDeviceInfo(device)
                    + ", status : " + BluetoothUtil.printConnectionState(status));
            if (status == 0) {
                JL_Log.i("FileBrowseManager", "cleanCache", "device : " + device);
                // The cache is walked through raw entries, with keys cast to String and values to
                // Folder, so any other type stored in folderCache would throw ClassCastException
                // here.
                for (Object object : fileManager.folderCache.entrySet()) {
                    Map.Entry entry = (Map.Entry) object;
                    if (((String) entry.getKey()).endsWith(device.getAddress())) {
                        Folder folder = (Folder) entry.getValue();
                        if (folder == null) continue;
                        // Clears the cached folder first, then every ancestor, so no child list in
                        // that tree keeps old entries.
                        folder.clearChildren();
                        // walk up to the root folder, clearing every level
                        while (folder.parent != null) {
                            folder = folder.parent;
                            folder.clearChildren();
                        }
                        folder.clearChildren();
                        // Storing the root replaces the folder that was cached, so after the reset
                        // the entry points at the top of the tree.
                        entry.setValue(folder);
                    }
                }
            }
        }
    }

    /**
     * Only commands with id 1 are treated as data commands; the payload opcode then picks file
     * listing data (12) or lyric data (15), and other opcodes are dropped.
     */
    @Override
    public final void onRcspDataCmd(BluetoothDevice device, CommandBase cmd) {
        if (null != cmd && cmd.getId() == 1) {
            DataCmd dataCmd = (DataCmd) cmd;
            DataParam param = dataCmd.getParam();
            switch (param.getXmOpCode()) {
                case 12:
                    if (null != fileManager) {
                        byte[] data = param.getData();
                        // Chunks that arrive when no read is in progress are discarded.
                        if (fileManager.isReading) {
                            try {
                                JL_Log.d("FileBrowseManager", "onFileDataReceive", "data size = " + (data == null ? 0 : data.length));
                                Handler handler = fileManager.timeoutHandler;
                                // Each chunk restarts the 20 second timeout, so a read times out
                                // only after 20000 ms without data. Example: chunks at 0 s and 15
                                // s move the deadline from 20 s to 35 s.
                                handler.removeMessages(4112);
                                handler.sendMessageDelayed(handler.obtainMessage(4112, 0, 0), 20000L);
                                fileManager.readDataStream.write(data);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case 15:
                    if (null != lrcManager) {
                        byte[] data = param.getData();
                        byte[] lrcBuffer = lrcManager.lrcBuffer;
                        // Chunks are ignored while lrcBuffer is null or when shorter than the
                        // 3-byte header that precedes each payload.
                        if (lrcBuffer != null && data != null && data.length >= 3) {
                            int length = lrcManager.lrcDataLength;
                            // When the whole chunk, header included, would not fit after the bytes
                            // already stored, the buffer is replaced by one of at least double
                            // size. Example: a 100-byte buffer holding 90 bytes and a 20-byte
                            // chunk gives 110 > 100, so a 200-byte buffer is allocated and the 90
                            // bytes are copied over.
                            if (data.length + length > lrcBuffer.length) {
                                byte[] newBuffer = new byte[Math.max(lrcBuffer.length * 2, data.length + length)];
                                System.arraycopy(lrcBuffer, 0, newBuffer, 0, length);
                                lrcManager.lrcBuffer = newBuffer;
                            }
                            // log the buffer as GBK text after a hex round trip
                            StringBuilder hexBuilder = new StringBuilder();
                            // The whole buffer is encoded, including unused capacity past
                            // lrcDataLength, so the logged text can end in zero characters.
                            for (byte value : lrcManager.lrcBuffer) {
                                hexBuilder.append(CHexConverUtil.HEX_DIGITS[(0xff & value) >> 4]);
                                hexBuilder.append(CHexConverUtil.HEX_DIGITS[value & 0xf]);
                            }
                            String hex = hexBuilder.toString().trim().toUpperCase(Locale.US).trim()
                                    .replace(" ", "").toUpperCase(Locale.US);
                            char[] hexChars = hex.toCharArray();
                            byte[] decoded = new byte[hex.length() / 2];
                            for (int i = 0; i < decoded.length; i++) {
                                int pos = i * 2;
                                // Each pair of hex digits becomes one byte, high nibble first.
                                int high = "0123456789ABCDEF".indexOf(hexChars[pos]) << 4;
                                decoded[i] = (byte) (("0123456789ABCDEF".indexOf(hexChars[pos + 1]) | high) & 0xff);
                            }
                            String text = "";
                            try {
                                // If GBK is unavailable the log shows an empty string and
                                // processing continues.
                                text = new String(decoded, "GBK");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            JL_Log.d("FileBrowseManager", "onLrcDataReceive", "lrcBuffer ---> " + text);
                            // The payload after the 3 header bytes is appended at lrcDataLength,
                            // and the new total is stored back. Example: 40 stored bytes plus a
                            // 23-byte chunk gives 40 + 20 = 60.
                            System.arraycopy(data, 3, lrcManager.lrcBuffer, lrcManager.lrcDataLength, data.length - 3);
                            int dataLength = data.length - 3 + lrcManager.lrcDataLength;
                            lrcManager.lrcDataLength = dataLength;
                            // A first header byte of 0xFF marks the last chunk; only then is the
                            // collected text converted and written.
                            if ((data[0] & 0xff) == 0xff) {
                                byte[] buffer = lrcManager.lrcBuffer;
                                // Fewer than 5 collected bytes at the last chunk count as a
                                // failure, reported with -1 below.
                                if (buffer != null && dataLength >= 5) {
                                    byte[] lrcData = new byte[dataLength];
                                    System.arraycopy(buffer, 0, lrcData, 0, dataLength);
                                    byte first = lrcData[0];
                                    // The charset comes from leading byte-order marks: FF gives
                                    // UTF-16LE (only the first byte is checked), FE FF gives
                                    // UTF-16BE, EF BB BF gives UTF-8, and anything else is read as
                                    // GBK.
                                    String charset = first == -1 ? "utf_16le"
                                            : first == -2 && lrcData[1] == -1 ? "utf_16be"
                                            : first == -17 && lrcData[1] == -69 && lrcData[2] == -65 ? "utf-8" : "gbk";
                                    try {
                                        // Re-encoding gives the file a single UTF-8 encoding; if
                                        // the charset name is rejected, the original bytes are
                                        // written unchanged.
                                        lrcData = new String(lrcData, charset).getBytes(StandardCharsets.UTF_8);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    FileOutputStream stream = null;
                                    try {
                                        // A relative path would land in the unwritable root; Android
                                        // points java.io.tmpdir at the app's cache directory.
                                        stream = new FileOutputStream(new java.io.File(System.getProperty("java.io.tmpdir"), "lrc_Default"));
                                        stream.write(lrcData);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        lrcManager.onLrcReadFailed(20482);
                                        return;
                                    } finally {
                                        lrcManager.lrcDataLength = 0;
                                        lrcManager.lrcBuffer = null;
                                        if (stream != null) {
                                            try {
                                                stream.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // Success is reported only after the file has been closed, as
                                    // event code 2 through lrcObserverCbManager.
                                    lrcManager.lrcObserverCbManager.postCbEvent(new ObserverAdapter(2));
                                    return;
                                }
                                lrcManager.onLrcReadFailed(-1);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dispatches device-sent commands by id: 9 is cast as a system info update, 16 ends a lyric
     * transfer and 13 ends a directory read; other ids are ignored.
     */
    @Override
    public final void onRcspCommand(BluetoothDevice device, CommandBase cmd) {
        if (null != cmd) {
            switch (cmd.getId()) {
                case 9: {
                    UpdateSysInfoCmd updateSysInfoCmd = (UpdateSysInfoCmd) cmd;
                    UpdateSysInfoParam sysInfoParam = updateSysInfoCmd.getParam();
                    int function = 0xFF & sysInfoParam.getFunction();
                    // Updates with any function other than 255 return before their attributes are
                    // examined.
                    if (function != 255) return;
                    List<AttrBean> attrBeans = sysInfoParam.getAttrBeanList();
                    for (AttrBean attr : attrBeans) {
                        int type = 0xFF & attr.getType();
                        // Uses the same type-2 filter as the query reply in
                        // syncDeviceStorageStatus, so both paths update storage in the same way.
                        if (type == 2) {
                            handleDeviceStorageState(device, attr);
                        }
                    }
                }
                break;
                case 16: {
                    StopLrcGetCmd stopLrcGetCmd = (StopLrcGetCmd) cmd;
                    int reason = stopLrcGetCmd.getStatus();
                    // A non-zero status is passed to the lyric failure hook as the reason; zero is
                    // only acknowledged.
                    if (reason != 0) {
                        if (lrcManager != null) {
                            lrcManager.onLrcReadFailed(reason);
                        }
                    }
                    // The command object is reused as its own response with status 0, so the
                    // device gets an acknowledgement even after a failure has been reported.
                    stopLrcGetCmd.setStatus(0);
                    bluetoothManager.sendCommandResponse(device, stopLrcGetCmd, null);
                }
                break;
                case 13: {
                    StopFileBrowseCmd stopBrowseCmd = (StopFileBrowseCmd) cmd;
                    StopFileBrowseParam param = stopBrowseCmd.getParam();
                    byte reason = param.getReason();
                    // Reasons 0 and 1 both deliver the buffered listing, and 1 also marks the
                    // folder as fully loaded; 2 ends browsing and any other value is passed on as
                    // a failure code.
                    if (reason == 0 || reason == 1) {
                        JL_Log.d("RcspFileBrowseHandler", "handlerFileBrowseCmd", "reason : " + reason);
                        if (null != fileManager) {
                            boolean isEnd = reason == 1;
                            if (fileManager.isReading) {
                                SDCardBean storage = fileManager.readStorage;
                                PathData pathData = fileManager.readPath;
                                byte[] data = fileManager.readDataStream.toByteArray();
                                JL_Log.d("FileBrowseManager", "onFileReadStop",
                                        "isEnd = " + isEnd + ", storage = " + storage + ", data size = " + data.length);
                                List<FileStruct> fileStructs = new ArrayList<>();
                                // Under 8 bytes nothing is parsed, and the read finishes with an
                                // empty list.
                                if (data.length >= 8) {
                                    int parsedLength;
                                    // Each FileStruct parses a copy of the remaining bytes and
                                    // returns how many it consumed, which advances the offset; a
                                    // result of 0 or less stops parsing and drops the rest.
                                    // Example: 60 bytes holding records of 24 and 30 bytes give
                                    // offsets 0 and 24, then the last 6 bytes at offset 54 are
                                    // offered to parseData again.
                                    for (int offset = 0; offset < data.length; offset += parsedLength) {
                                        int remain = data.length - offset;
                                        byte[] remainData = new byte[remain];
                                        System.arraycopy(data, offset, remainData, 0, remain);
                                        FileStruct fileStruct = new FileStruct();
                                        parsedLength = fileStruct.parseData(remainData);
                                        if (parsedLength <= 0) {
                                            break;
                                        }
                                        fileStructs.add(fileStruct);
                                    }
                                }
                                // The stream is cleared before the folder lookup, so the next read
                                // starts empty even when this one fails.
                                fileManager.readDataStream.reset();
                                Folder folder = fileManager.getReadFolder(storage);
                                // Without a target folder the read state is reset and failure
                                // 24578 is sent through the file observer.
                                if (folder == null) {
                                    JL_Log.w("FileBrowseManager", "onFileReadStop", "not found read folder. " + storage);
                                    fileManager.resetReadState();
                                    fileManager.fileObserverCbManager.onFileReadFailed(24578);
                                } else {
                                    List<File> files = new ArrayList<>();
                                    for (FileStruct fileStruct : fileStructs) {
                                        if (fileStruct == null) continue;
                                        JL_Log.d("FileBrowseManager", "onFileReadStop", fileStruct.toString());
                                        files.add(fileStruct.isFile ? new RegFile(folder, fileStruct) : new Folder(folder, fileStruct));
                                    }
                                    // Only the first entry's sourceId is compared with the
                                    // folder's; a mismatch discards this batch and asks
                                    // fileManager to read the same path again.
                                    if (!files.isEmpty() && files.get(0).sourceId != folder.sourceId) {
                                        JL_Log.w("FileBrowseManager", "onFileReadStop", "File data does not match.");
                                        fileManager.retryRead(pathData, storage);
                                    } else {
                                        // An empty batch also marks the listing finished, even
                                        // under reason 0.
                                        if (!isEnd && fileStructs.isEmpty()) {
                                            isEnd = true;
                                        }
                                        List<File> childFiles = folder.childFiles;
                                        boolean changed = false;
                                        for (File file : files) {
                                            // contains relies on File equality, so entries already
                                            // added by an earlier batch are not added twice.
                                            if (!childFiles.contains(file)) {
                                                childFiles.add(file);
                                                changed = true;
                                            }
                                        }
                                        // FileComparator(2) sorting runs only when at least one
                                        // new entry was added.
                                        if (changed) {
                                            Collections.sort(childFiles, new FileComparator(2));
                                        }
                                        folder.loadFinished = isEnd;
                                        // resetReadState runs before the observers are called, so
                                        // they are notified only after the read state has been
                                        // reset.
                                        fileManager.resetReadState();
                                        fileManager.fileObserverCbManager.onFileReceiver(fileStructs);
                                        fileManager.fileObserverCbManager.onFileReadStop(isEnd);
                                    }
                                }
                            }
                        }
                    } else if (reason == 2) {
                        if (null != fileManager) {
                            fileManager.onBrowseEnd(true);
                        }
                    } else {
                        if (null != fileManager) {
                            fileManager.onFileReadFailed(reason);
                        }
                    }
                    // Every stop-browse reason is acknowledged with status 0 after the manager has
                    // been updated.
                    stopBrowseCmd.setStatus(0);
                    bluetoothManager.sendCommandResponse(device, stopBrowseCmd, null);
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Storage is queried only after an initialisation that reports status 0.
     */
    @Override
    public final void onRcspInit(BluetoothDevice device, int status) {
        if (status != 0) return;
        syncDeviceStorageStatus(device);
    }

    /**
     * The old storage list is replaced with an empty one before the new device is queried, so
     * nothing from the previous device remains while the reply is pending.
     */
    @Override
    public final void onSwitchConnectedDevice(BluetoothDevice device) {
        if (null != fileManager) {
            fileManager.onStorageStatesChange(new ArrayList<>());
        }
        syncDeviceStorageStatus(device);
    }

    /**
     * Asks the device for its public system info with argument 4 and, on a reply with status 0,
     * passes each type-2 attribute to handleDeviceStorageState. A non-zero status or a missing
     * response or attribute list returns without changes, and errors are only logged, so the
     * storage list stays as it was.
     */
    private void syncDeviceStorageStatus(BluetoothDevice device) {
        CommandBase getPublicSysInfoCmd = CommandBuilder.buildGetPublicSysInfoCmd(4);
        bluetoothManager.sendRcspCommand(device, getPublicSysInfoCmd, new RcspCommandCallback() {
            @Override
            public void onCommandResponse(BluetoothDevice device, CommandBase cmd) {
                GetSysInfoCmd getSysInfoCmd = (GetSysInfoCmd) cmd;
                if (getSysInfoCmd.getStatus() != 0) {
                    return;
                }
                SysInfoResponse response = (SysInfoResponse) getSysInfoCmd.getResponse();
                if (null == response || null == response.getAttrs()) {
                    return;
                }
                List<AttrBean> attrBeans = response.getAttrs();
                for (AttrBean attr : attrBeans) {
                    int type = 0xFF & attr.getType();
                    if (type == 2) {
                        handleDeviceStorageState(device, attr);
                    }
                }
            }

            @Override
            public void onErrCode(BluetoothDevice device, BaseError error) {
                JL_Log.w("RcspFileBrowseHandler", "syncDeviceStorageStatus", "onErrCode : " + error);
            }
        });
    }
}
