/*
 * Wraps a fixed set of captured arguments as a zero-argument function that, when invoked, calls
 * one of three static operations on JieliCallCodecDirection chosen by an integer kind. The
 * secondary constructors are the only way to build an instance. Kind 0 expects a Ref.ObjectRef
 * payload, kind 1 a ByteArray, and any other kind a JlaV2StreamCodec. A payload that does not
 * match its kind only throws ClassCastException when invoke runs.
 */
package com.pelvolin.bluetoothmanager.plugin

import java.io.Serializable
import kotlin.jvm.internal.Ref

internal class DirectionCallThunk private constructor(
    private val kind: Int,
    private val direction: JieliCallCodecDirection,
    private val startTime: Long,
    private val tag: String,
    private val endTime: Long,
    private val label: String,
    private val state: JieliCallCodecDirection.EncoderState,
    private val payload: Any,
) : Function0<Any?> {

    /**
     * Used for kinds 0 and 1, since both Ref.ObjectRef and ByteArray are Serializable; the caller
     * must pass a kind that matches the payload type.
     */
    constructor(
        direction: JieliCallCodecDirection,
        startTime: Long,
        tag: String,
        endTime: Long,
        label: String,
        state: JieliCallCodecDirection.EncoderState,
        payload: Serializable,
        kind: Int,
    ) : this(
        kind = kind,
        direction = direction,
        startTime = startTime,
        tag = tag,
        endTime = endTime,
        label = label,
        state = state,
        payload = payload as Any,
    )

    /**
     * Always builds kind 2, the TTS worker path; note that state comes first in this constructor's
     * argument order.
     */
    constructor(
        state: JieliCallCodecDirection.EncoderState,
        direction: JieliCallCodecDirection,
        payload: JlaV2StreamCodec,
        startTime: Long,
        tag: String,
        endTime: Long,
        label: String,
    ) : this(
        kind = 2,
        direction = direction,
        startTime = startTime,
        tag = tag,
        endTime = endTime,
        label = label,
        state = state,
        payload = payload as Any,
    )

    override fun invoke(): Any? {
        // Only 0 and 1 are matched explicitly, so any other value, such as 2 or 7, takes the
        // runWriteTtsOnWorker branch.
        return when (kind) {
            0 -> {
                val ref = payload as Ref.ObjectRef<*>
                JieliCallCodecDirection.runHandleEncoderStartReturned(
                    direction, startTime, tag, endTime, label, state, ref,
                )
            }
            1 -> JieliCallCodecDirection.runAppendEncoded(
                direction, startTime, tag, endTime, label, state, payload as ByteArray,
            )
            else -> JieliCallCodecDirection.runWriteTtsOnWorker(
                state, direction, payload as JlaV2StreamCodec, startTime, tag, endTime, label,
            )
        }
    }
}
