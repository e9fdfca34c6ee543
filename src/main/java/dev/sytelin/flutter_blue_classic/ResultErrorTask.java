/*
 * Runnable that passes a stored Flutter method result and exception to one of two static plugin
 * helpers, chosen by kind: 0 calls e, and any other value calls a. Storing both lets the reply run
 * later as a task.
 */
package dev.sytelin.flutter_blue_classic;

import io.flutter.plugin.common.MethodChannel;

public final class ResultErrorTask implements Runnable {
  public final int kind;
  public final MethodChannel.Result result;
  public final Exception exception;

  public ResultErrorTask(MethodChannel.Result result, Exception exception, int kind) {
    this.kind = kind;
    this.result = result;
    this.exception = exception;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0: {
        FlutterBlueClassicPlugin.e(result, exception);
        return;
      }

      default: {
        FlutterBlueClassicPlugin.a(result, exception);
      }
    }
  }
}
