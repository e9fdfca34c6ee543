/*
 * Holds two untyped values and casts them by kind when run. Kind 0 replies with a value through a
 * Result, kinds 1 and 2 report a volume failure to a Function3 from an Exception or a BaseError,
 * kind 3 replies with a Map, and any other kind replies with a List.
 */
package com.pelvolin.bluetoothmanager.plugin;

import com.jieli.bluetooth.bean.base.BaseError;

import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function3;

/**
 * 按 kind 分派的 Runnable，两个捕获值的类型随 kind 而定。
 */
public final class ObjectPairTask implements Runnable {
    public final int kind;
    public final Object first;
    /**
     * For kind 0 this may be any object, since it reaches replyResult without a cast. For the
     * other kinds the cast in run must match, or it throws ClassCastException.
     */
    public final Object second;

    public ObjectPairTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BluetoothManager.replyResult((MethodChannel.Result) first, second);
                return;
            case 1:
                BluetoothManager.notifyVolumeSetFailed((Function3) first, (Exception) second);
                return;
            case 2:
                DeviceVolumeChangeCallback.invokeVolumeError((Function3) first, (BaseError) second);
                return;
            case 3:
                VoiceModeEventCallback.replyWithMap((MethodChannel.Result) first, (Map) second);
                return;
            default:
                VoiceModeListCallback.replyWithList((MethodChannel.Result) first, (List) second);
                return;
        }
    }
}
