/*
 * The second generation of the spark_chain plugin, attached beside the first on the same engine.
 * Its pigeon host APIs and handlers (spark_chain.v3.*) are not part of this tree, so it holds the
 * binding and registers no channel.
 */
package com.example.spark_chain;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class SparkChainV3Plugin implements FlutterPlugin {
    private FlutterPluginBinding binding;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        this.binding = binding;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        this.binding = null;
    }
}
