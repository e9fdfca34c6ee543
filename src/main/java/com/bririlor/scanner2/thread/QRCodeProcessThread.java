/*
 * Decodes a list of input strings in parallel and collects the decoded values. call() starts one
 * QRCodeReadThread per text on a fixed pool sized to the list and shares a CountDownLatch and a
 * CopyOnWriteArrayList with them. It then waits on the latch and returns the list. Set activity
 * and texts before calling; a null or empty list gives null.
 */
package com.bririlor.scanner2.thread;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QRCodeProcessThread implements Callable<Object> {
    public Activity activity;
    public List<String> texts;

    @Override
    public final Object call() {
        List<String> list = this.texts;
        if (list != null && !list.isEmpty()) {
            CopyOnWriteArrayList<Object> copyOnWriteArrayList = new CopyOnWriteArrayList<Object>();
            ExecutorService executorService = null;
            try {
                // The latch counts one per text, and each reader counts down in finally, so await
                // returns even when decodes fail.
                CountDownLatch countDownLatch = new CountDownLatch(this.texts.size());
                executorService = Executors.newFixedThreadPool(this.texts.size());
                for (String text : this.texts) {
                    QRCodeReadThread readThread = new QRCodeReadThread();
                    readThread.activity = this.activity;
                    readThread.latch = countDownLatch;
                    readThread.results = copyOnWriteArrayList;
                    readThread.text = text;
                    executorService.execute(readThread);
                }
                countDownLatch.await();
                // Results are in the order the readers finished, not the order of texts. A failed
                // decode adds nothing, so a shorter list makes subList throw, and the catch
                // returns null; every text must decode for a non-null result.
                List<Object> results = copyOnWriteArrayList.subList(0, this.texts.size());
                return results;
            }
            catch (Exception exception) {
                return null;
            }
            finally {
                // Shutdown runs on both the return path and the exception path, so the pool's
                // threads can end.
                if (executorService != null) {
                    executorService.shutdown();
                }
            }
        }
        return null;
    }
}
