/*
 * Android resource ID constants for the scanner module's colours, one static int per named colour,
 * used in code in place of the colour value itself.
 */
package com.bririlor.scanner2;

public final class R$color {
    /**
     * Each ID is an opaque integer to pass to an Android resource lookup; its numeric value means
     * nothing to this code.
     */
    public static int box_line = 2131099681;
    public static int corner = 2131099707;
    public static int czxing_background_touch_normal = 2131099708;
    public static int czxing_background_touch_press = 2131099709;
    public static int czxing_black = 2131099710;
    public static int czxing_button_normal = 2131099711;
    public static int czxing_button_press = 2131099712;
    public static int czxing_color_accent = 2131099713;
    public static int czxing_color_primary = 2131099714;
    public static int czxing_color_primaryDark = 2131099715;
    public static int czxing_line_border = 2131099716;
    public static int czxing_line_corner = 2131099717;
    public static int czxing_line_mask = 2131099718;
    public static int czxing_scan_1 = 2131099719;
    public static int czxing_scan_2 = 2131099720;
    public static int czxing_scan_3 = 2131099721;
    public static int czxing_text_big = 2131099722;
    public static int czxing_text_normal = 2131099723;
    public static int mask_color = 2131099735;
    public static int scan_middle = 2131099762;
    public static int scan_partial = 2131099763;
    public static int scan_side = 2131099764;

    /**
     * The private constructor keeps this constant holder from being instantiated.
     */
    private R$color() {
    }
}
