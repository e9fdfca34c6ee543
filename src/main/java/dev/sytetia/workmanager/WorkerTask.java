/*
 * Runnable that calls one of two static BackgroundWorker methods on a stored worker: kind 0 runs
 * c, and any other kind runs b.
 */
package dev.sytetia.workmanager;

public final class WorkerTask implements Runnable {
  public final int kind;
  public final BackgroundWorker worker;

  public WorkerTask(BackgroundWorker worker, int kind) {
    this.kind = kind;
    this.worker = worker;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0: {
        BackgroundWorker.c(worker);
        return;
      }

      default: {
        BackgroundWorker.b(worker);
      }
    }
  }
}
