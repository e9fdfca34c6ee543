/*
 * Runs one SparkChainPlugin method as a Callable and returns its result. Modes 0 to 2 cast the
 * stored argument to MethodCall and call runTranslate, startTts or startRtAsr. Any other mode
 * casts the argument to String and calls invokeSdkInit.
 */
package braritro;

import com.example.spark_chain.SparkChainPlugin;

import io.flutter.plugin.common.MethodCall;

import java.util.concurrent.Callable;

public final class PluginCallable implements Callable{
    public final int mode;
    public final SparkChainPlugin plugin;
    public final Object argument;

    /**
     * The argument's type must match the mode, a MethodCall for 0 to 2 and a String otherwise, or
     * call throws ClassCastException.
     */
    public PluginCallable(SparkChainPlugin plugin, Object argument, int mode) {
        this.mode = mode;
        this.plugin = plugin;
        this.argument = argument;
    }

    @Override
    public final Object call() throws Exception {
        switch (this.mode) {
            case 0:
                return SparkChainPlugin.runTranslate(this.plugin, (MethodCall) this.argument);
            case 1:
                return SparkChainPlugin.startTts(this.plugin, (MethodCall) this.argument);
            case 2:
                return SparkChainPlugin.startRtAsr(this.plugin, (MethodCall) this.argument);
            default:
                return SparkChainPlugin.invokeSdkInit(this.plugin, (String) this.argument);
        }
    }
}
