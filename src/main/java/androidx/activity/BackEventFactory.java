/*
 * Builds a platform BackEvent from the touch position, progress and swipe edge; b() is empty.
 */
package androidx.activity;

import android.window.BackEvent;

public abstract class BackEventFactory {

    public static BackEvent createBackEvent(float touchX, float touchY, float progress, int swipeEdge) {
        return new BackEvent(touchX, touchY, progress, swipeEdge);
    }

    public static void b() {
    }
}
