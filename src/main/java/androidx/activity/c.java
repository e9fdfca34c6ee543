/*
 * Runnable that applies one of two static ComponentActivity methods to a stored activity: mode 0
 * calls h, and any other mode calls k.
 */
package androidx.activity;

public final class c implements Runnable {
    public final int b;
    public final ComponentActivity c;

    public c(ComponentActivity componentActivity, int i) {
        b = i;
        c = componentActivity;
    }

    @Override
    public final void run() {
        switch (b) {
            case 0:
                ComponentActivity.h(c);
                return;
            default:
                ComponentActivity.k(c);
                return;
        }
    }
}
