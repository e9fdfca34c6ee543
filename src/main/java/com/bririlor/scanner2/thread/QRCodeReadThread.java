/*
 * Runs one decode job: it turns text into a result through QRCodeDecoder, appends it to a list
 * shared with its sibling jobs, and always counts down the shared latch. QRCodeProcessThread runs
 * it on an executor as a Runnable.
 */
package com.bririlor.scanner2.thread;

import android.app.Activity;

import com.bririlor.scanner2.QRCodeDecoder;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public class QRCodeReadThread
extends Thread {
    public Activity activity;
    public CopyOnWriteArrayList<Object> results;
    public String text;
    public CountDownLatch latch;

    @Override
    public final void run() {
        // The thread has no target Runnable, so Thread.run does nothing here.
        super.run();
        try {
            this.results.add(QRCodeDecoder.decode(this.text, this.activity));
        }
        catch (Exception exception) {
            // a failed decode adds no result
        }
        finally {
            // Counting down in finally keeps the waiting caller from blocking forever when decode
            // throws.
            this.latch.countDown();
        }
    }
}
