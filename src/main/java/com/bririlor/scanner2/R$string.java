/*
 * Android resource IDs for the scanner module's text strings, each resolved to its text through a
 * Resources lookup such as getString.
 */
package com.bririlor.scanner2;

public final class R$string {
    public static int QRCode = 2131689761;
    public static int album = 2131689789;
    public static int copy = 2131689819;
    public static int czxing_click_close_flash_light = 2131689821;
    public static int czxing_click_open_flash_light = 2131689822;
    public static int czxing_scan_notice = 2131689823;
    public static int module_name = 2131689831;

    private R$string() {
    }
}
