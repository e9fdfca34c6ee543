/*
 * Android resource IDs of two views, for findViewById lookups.
 */
package com.bririlor.scanner2;

public final class R$id {
    public static int container = 2131296381;
    public static int scan_view_finder = 2131296478;

    private R$id() {
    }
}
