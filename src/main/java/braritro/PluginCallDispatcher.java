/*
 * Defers one SparkChainPlugin operation on a Flutter MethodCall to whichever thread runs this
 * Runnable. Mode 0 calls writeRtAsrData, 1 commitRtAsr, 2 stopRtAsr and 3 startAsr, and any other
 * mode calls writeAsrData. Each call receives the stored plugin and call unchanged.
 */
package braritro;

import com.example.spark_chain.SparkChainPlugin;

import io.flutter.plugin.common.MethodCall;

public final class PluginCallDispatcher implements Runnable{
    public final int mode;
    public final SparkChainPlugin plugin;
    public final MethodCall call;

    public PluginCallDispatcher(SparkChainPlugin plugin, MethodCall methodCall, int mode) {
        this.mode = mode;
        this.plugin = plugin;
        this.call = methodCall;
    }

    @Override
    public final void run() {
        // Nothing is caught here, so an exception from the plugin method propagates to the
        // executing thread.
        switch (this.mode) {
            case 0:
                SparkChainPlugin.writeRtAsrData(this.plugin, this.call);
                return;
            case 1:
                SparkChainPlugin.commitRtAsr(this.plugin, this.call);
                return;
            case 2:
                SparkChainPlugin.stopRtAsr(this.plugin, this.call);
                return;
            case 3:
                SparkChainPlugin.startAsr(this.plugin, this.call);
                return;
            // Negative modes and modes above 3 all reach writeAsrData.
            default:
                SparkChainPlugin.writeAsrData(this.plugin, this.call);
                return;
        }
    }
}
