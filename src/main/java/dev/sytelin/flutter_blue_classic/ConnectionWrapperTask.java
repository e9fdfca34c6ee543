/*
 * Runnable that performs one deferred action on a Bluetooth connection wrapper, chosen by kind.
 * Kinds 0 and 1 pass the payload as a FlutterBlueClassicPlugin to the wrapper's static d or b. Any
 * other kind passes it as a byte array to c, so the payload type must match the kind.
 */
package dev.sytelin.flutter_blue_classic;

public final class ConnectionWrapperTask
  implements Runnable {
  public final int kind;
  public final FlutterBlueClassicPlugin.BluetoothConnectionWrapper wrapper;
  public final Object payload;

  public ConnectionWrapperTask(FlutterBlueClassicPlugin.BluetoothConnectionWrapper wrapper, Object payload, int kind) {
    this.kind = kind;
    this.wrapper = wrapper;
    this.payload = payload;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0: {
        FlutterBlueClassicPlugin.BluetoothConnectionWrapper.d(wrapper, ((FlutterBlueClassicPlugin) payload));
        return;
      }

      case 1: {
        FlutterBlueClassicPlugin.BluetoothConnectionWrapper.b(wrapper, ((FlutterBlueClassicPlugin) payload));
        return;
      }

      default: {
        FlutterBlueClassicPlugin.BluetoothConnectionWrapper.c(wrapper, ((byte[]) payload));
        return;
      }
    }
  }
}
