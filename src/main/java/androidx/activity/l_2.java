/*
 * Function0 that returns one of three results chosen by b. Modes 0 and 1 cast the stored object to
 * ComponentDialog and return ComponentDialog.a or ComponentDialog.c. Any other mode returns
 * OnBackPressedDispatcher.a on the object cast to OnBackPressedDispatcher.
 */
package androidx.activity;

import kotlin.jvm.functions.Function0;

public final class l_2 implements Function0 {
    public final Object c;
    public final int b;

    public l_2(int i, Object obj) {
        b = i;
        c = obj;
    }

    @Override
    public final Object invoke() {
        switch (b) {
            case 0:
                return ComponentDialog.a((ComponentDialog) c);
            case 1:
                return ComponentDialog.c((ComponentDialog) c);
            default:
                return OnBackPressedDispatcher.a((OnBackPressedDispatcher) c);
        }
    }
}
