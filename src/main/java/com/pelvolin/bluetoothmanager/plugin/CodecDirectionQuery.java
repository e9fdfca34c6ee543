/*
 * Wraps one of three teardown operations on a JieliCallCodecDirection for later invocation. Kind 0
 * flushes and releases, kind 1 releases the codec and closes if ready, and any other kind releases
 * and closes workers. invoke returns the result of the static method.
 */
package com.pelvolin.bluetoothmanager.plugin;

import kotlin.jvm.functions.Function0;

/**
 * 按 kind 分派的 Function0，调用 JieliCallCodecDirection 上的释放操作。
 */
public final class CodecDirectionQuery implements Function0 {
    public final int kind;
    public final JieliCallCodecDirection direction;

    public CodecDirectionQuery(JieliCallCodecDirection direction, int kind) {
        this.kind = kind;
        this.direction = direction;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return JieliCallCodecDirection.runFlushRelease(this.direction);
            case 1:
                return JieliCallCodecDirection.runReleaseCodecAndCloseIfReady(this.direction);
            default:
                return JieliCallCodecDirection.runReleaseAndCloseWorkers(this.direction);
        }
    }
}
