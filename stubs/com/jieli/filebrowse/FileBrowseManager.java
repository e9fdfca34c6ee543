/*
 * Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the state of one
 * directory read and one lyric read on the device in use, kept for the RCSP file-browse handler.
 * A read that gets no data for 20 s (message 4112) fails with code 4112. Cached folders are keyed
 * by storage type and device address.
 */
package com.jieli.filebrowse;

import android.os.Handler;
import android.os.Looper;

import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.filebrowse.bean.Folder;
import com.jieli.filebrowse.bean.PathData;
import com.jieli.filebrowse.bean.SDCardBean;
import com.jieli.filebrowse.callback.FileObserverCbManager;
import com.jieli.filebrowse.callback.LrcReadObserverCbManager;
import com.jieli.filebrowse.impl.RcspFileBrowseImpl;
import com.jieli.filebrowse.interfaces.OperatCallback;

import observer.WindowInsetsAdapter;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileBrowseManager {
    private static final int MSG_READ_TIMEOUT = 4112;

    private final Handler handler = new Handler(Looper.getMainLooper());
    public final Map<String, Folder> folderCache = new ConcurrentHashMap<>();
    public final FileObserverCbManager fileObserverCbManager = new FileObserverCbManager(handler);
    public final LrcReadObserverCbManager lrcObserverCbManager = new LrcReadObserverCbManager(handler);
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == MSG_READ_TIMEOUT) onFileReadFailed(MSG_READ_TIMEOUT);
        return true;
    });

    public volatile boolean isReading;
    public SDCardBean readStorage;
    public PathData readPath;
    public final ByteArrayOutputStream readDataStream = new ByteArrayOutputStream();

    public byte[] lrcBuffer;
    public int lrcDataLength;

    public void onStorageStatesChange(List<SDCardBean> storages) {
        fileObserverCbManager.onSdCardStatusChange(storages);
    }

    /** The cached folder of the storage being read, or null. */
    public Folder getReadFolder(SDCardBean storage) {
        if (storage == null || storage.device == null) return null;
        return folderCache.get(storage.type + "_" + storage.device.getAddress());
    }

    public void resetReadState() {
        timeoutHandler.removeMessages(MSG_READ_TIMEOUT);
        isReading = false;
        readStorage = null;
        readPath = null;
        readDataStream.reset();
    }

    /** Starts the read of the path again: the device is asked for it anew. */
    public void retryRead(PathData path, SDCardBean storage) {
        resetReadState();
        isReading = true;
        readPath = path;
        readStorage = storage;
        timeoutHandler.sendEmptyMessageDelayed(MSG_READ_TIMEOUT, 20000L);
        fileObserverCbManager.onFileReadStart();
        new RcspFileBrowseImpl(RCSPController.getInstance()).sendPathData(path, null, new OperatCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code) {
                onFileReadFailed(code);
            }
        });
    }

    public void onBrowseEnd(boolean isEnd) {
        resetReadState();
        fileObserverCbManager.onFileReadStop(isEnd);
    }

    public void onFileReadFailed(int reason) {
        resetReadState();
        fileObserverCbManager.onFileReadFailed(reason);
    }

    public void onLrcReadFailed(int reason) {
        lrcBuffer = null;
        lrcDataLength = 0;
        lrcObserverCbManager.postCbEvent(new WindowInsetsAdapter(reason, 1));
    }
}
