/*
 * Combines CbBasicHelper over LrcReadObserver listeners with the LrcReadObserver interface itself,
 * built on the given Handler and declaring only a constructor.
 */
package com.jieli.filebrowse.callback;

import android.os.Handler;

import com.jieli.bluetooth.tool.callback.CbBasicHelper;
import com.jieli.filebrowse.interfaces.lrc.LrcReadObserver;

public class LrcReadObserverCbManager extends CbBasicHelper<LrcReadObserver> implements LrcReadObserver {

    public LrcReadObserverCbManager(Handler handler) {
        super(handler);
    }
}
