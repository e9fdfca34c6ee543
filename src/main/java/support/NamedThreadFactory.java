/*
 * Thread factory that gives every thread it creates the same fixed name and priority 10, which
 * equals Thread.MAX_PRIORITY.
 */
package support;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
  public final String threadName;

  public NamedThreadFactory(String threadName) {
    this.threadName = threadName;
  }

  @Override
  public final Thread newThread(Runnable runnable) {
    Thread thread = new Thread(runnable, threadName);
    thread.setPriority(10);
    return thread;
  }
}
