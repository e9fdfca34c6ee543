/*
 * Wraps a call to one of five static SparkChainPlugin methods that take only the plugin. Mode 0
 * calls commitAsr, 1 stopAsr, 2 initTranslate and 3 stopTts, and any other mode calls initAsr. The
 * instance keeps no state beyond its mode and plugin.
 */
package braritro;

import com.example.spark_chain.SparkChainPlugin;

public final class PluginTaskRunner implements Runnable{
    public final int mode;
    public final SparkChainPlugin plugin;

    public PluginTaskRunner(SparkChainPlugin sparkChainPlugin, int mode) {
        this.mode = mode;
        this.plugin = sparkChainPlugin;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                SparkChainPlugin.commitAsr(this.plugin);
                return;
            case 1:
                SparkChainPlugin.stopAsr(this.plugin);
                return;
            case 2:
                SparkChainPlugin.initTranslate(this.plugin);
                return;
            case 3:
                SparkChainPlugin.stopTts(this.plugin);
                return;
            // Any mode outside 0 to 3 reaches initAsr rather than failing, so a wrong mode still
            // runs a plugin method.
            default:
                SparkChainPlugin.initAsr(this.plugin);
                return;
        }
    }
}
