/*
 * Android resource IDs for the scanner module's drawables, such as button backgrounds and
 * flashlight icons, each an opaque int for resource lookups.
 */
package com.bririlor.scanner2;

public final class R$drawable {
    public static int background_button = 2131230814;
    public static int background_touch_view = 2131230815;
    public static int ic_arrow_back_black_24dp = 2131230847;
    public static int ic_highlight_black_close_24dp = 2131230855;
    public static int ic_highlight_black_open_24dp = 2131230856;
    public static int ic_scanner_flashlight_off = 2131230859;
    public static int ic_scanner_flashlight_on = 2131230860;

    private R$drawable() {
    }
}
