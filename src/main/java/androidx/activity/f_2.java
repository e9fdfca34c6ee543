/*
 * Function0 that returns the result of one of five static ComponentActivity methods applied to the
 * stored activity, chosen by b: 0 calls l, 1 calls g, 2 calls i, 3 calls d, and any other value
 * calls c. Each invoke() makes the call again.
 */
package androidx.activity;

import kotlin.jvm.functions.Function0;

public final class f_2 implements Function0 {
    public final int b;
    public final ComponentActivity c;

    public f_2(ComponentActivity componentActivity, int i) {
        b = i;
        c = componentActivity;
    }

    @Override
    public final Object invoke() {
        switch (b) {
            case 0:
                return ComponentActivity.l(c);
            case 1:
                return ComponentActivity.g(c);
            case 2:
                return ComponentActivity.i(c);
            case 3:
                return ComponentActivity.d(c);
            default:
                return ComponentActivity.c(c);
        }
    }
}
