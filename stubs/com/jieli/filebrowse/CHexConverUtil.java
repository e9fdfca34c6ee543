/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): hex digits for byte dumps. */
package com.jieli.filebrowse;

public class CHexConverUtil {
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
}
