/*
 * Holds one raw resource identifier; the private constructor prevents instances.
 */
package com.melleria.plugin.native_handler;

public final class R$raw {
    private R$raw() {
    }

    public static int audio_focus_assistant = 2131623936;
}
