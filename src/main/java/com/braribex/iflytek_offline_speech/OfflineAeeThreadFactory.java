/*
 * Supplies threads to whatever uses this ThreadFactory by delegating each newThread call to
 * OfflineAeeManager.newWorkerThread with the Runnable unchanged.
 */
package com.braribex.iflytek_offline_speech;

import java.util.concurrent.ThreadFactory;

public final class OfflineAeeThreadFactory implements ThreadFactory {
   @Override
   public final Thread newThread(Runnable runnable) {
      return OfflineAeeManager.newWorkerThread(runnable);
   }
}
