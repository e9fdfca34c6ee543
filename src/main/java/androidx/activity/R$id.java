/*
 * Holds two id resource constants for the androidx.activity package; the private constructor
 * prevents instances.
 */
package androidx.activity;

public final class R$id {
    public static int report_drawn = 0x7f0900d2;
    public static int view_tree_on_back_pressed_dispatcher_owner = 0x7f090137;

    private R$id() {
    }
}
