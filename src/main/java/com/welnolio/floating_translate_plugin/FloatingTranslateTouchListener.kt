/*
 * Routes a view's touch events to one of two static drag handlers, chosen by which constructor
 * built the listener. Both handlers get the same four Ref holders the caller passed in, so values
 * written to them during one event stay visible on later events and to the caller.
 */
package com.welnolio.floating_translate_plugin

import android.view.MotionEvent
import android.view.View
import com.pelrarex.plugin.floating_window.FloatingWindow
import kotlin.jvm.internal.Ref

/**
 * Forwards touch events either to [FloatingTranslatePlugin] (mode 0)
 * or to a [FloatingWindow] (mode 1).
 */
class FloatingTranslateTouchListener : View.OnTouchListener {
    /**
     * Set only by the constructors: 0 means target is a FloatingTranslatePlugin, 1 means a
     * FloatingWindow; onTouch casts target based on it.
     */
    val mode: Int
    /**
     * Held as Any, so its runtime type must agree with mode or the cast in onTouch throws
     * ClassCastException.
     */
    val target: Any
    /**
     * The listener never reassigns these holders, so every event reads and updates the same shared
     * objects.
     */
    val initialX: Ref.FloatRef
    val initialY: Ref.FloatRef
    val initialTouchX: Ref.IntRef
    val initialTouchY: Ref.IntRef

    constructor(
        plugin: FloatingTranslatePlugin,
        initialX: Ref.FloatRef,
        initialY: Ref.FloatRef,
        initialTouchX: Ref.IntRef,
        initialTouchY: Ref.IntRef
    ) {
        mode = 0
        target = plugin
        this.initialX = initialX
        this.initialY = initialY
        this.initialTouchX = initialTouchX
        this.initialTouchY = initialTouchY
    }

    /**
     * The parameter order differs from the first constructor: window sits between initialTouchX
     * and initialTouchY, matching the order FloatingWindow.onDragTouch takes its arguments.
     */
    constructor(
        initialX: Ref.FloatRef,
        initialY: Ref.FloatRef,
        initialTouchX: Ref.IntRef,
        window: FloatingWindow,
        initialTouchY: Ref.IntRef
    ) {
        mode = 1
        this.initialX = initialX
        this.initialY = initialY
        this.initialTouchX = initialTouchX
        target = window
        this.initialTouchY = initialTouchY
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Any mode other than 0 takes the FloatingWindow branch, and the handler's Boolean tells
        // Android whether the event was consumed.
        return when (mode) {
            0 -> FloatingTranslatePlugin.onDragTouch(
                target as FloatingTranslatePlugin, initialX, initialY, initialTouchX, initialTouchY, v, event
            )
            else -> FloatingWindow.onDragTouch(
                initialX, initialY, initialTouchX, target as FloatingWindow, initialTouchY, v, event
            )
        }
    }
}
