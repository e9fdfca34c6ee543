/*
 * Android resource ID of the raw beep sound that BeepManager loads.
 */
package com.bririlor.scanner2;

public final class R$raw {
    public static int beep = 2131623937;

    private R$raw() {
    }
}
