/*
 * Android resource IDs of the scanner module's two theme styles.
 */
package com.bririlor.scanner2;

public final class R$style {
    public static int ScanResultTheme = 2131755231;
    public static int ScanTheme = 2131755232;

    private R$style() {
    }
}
