/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): hands each file-read event to the FileObservers on the handler's thread, as the app's callback events. */
package com.jieli.filebrowse.callback;

import android.os.Handler;

import com.jieli.bluetooth.tool.callback.CbBasicHelper;
import com.jieli.filebrowse.interfaces.FileObserver;

import dev.sytetia.workmanager.DelegatingCallback;
import observer.BooleanCallback;
import observer.WindowInsetsAdapter;
import support.ObserverAdapter;

import java.util.ArrayList;
import java.util.List;

public class FileObserverCbManager extends CbBasicHelper<FileObserver> implements FileObserver {
    public FileObserverCbManager(Handler handler) {
        super(handler);
    }

    @Override
    public void onFileReceiver(List files) {
        postCbEvent(new DelegatingCallback(8, files));
    }

    @Override
    public void onFileReadFailed(int sdType) {
        postCbEvent(new WindowInsetsAdapter(sdType, 0));
    }

    @Override
    public void onFileReadStart() {
        postCbEvent(new ObserverAdapter(1));
    }

    @Override
    public void onFileReadStop(boolean isStop) {
        postCbEvent(new BooleanCallback(isStop, 0));
    }

    @Override
    public void OnFlayCallback(boolean mIsFlaying) {
        postCbEvent(new BooleanCallback(mIsFlaying, 1));
    }

    @Override
    public void onSdCardStatusChange(List sdCardBeans) {
        postCbEvent(new DelegatingCallback(9, new ArrayList<>(sdCardBeans)));
    }
}
