/*
 * Receives the media buttons pressed while the app holds audio focus, as key code names such as
 * "KEYCODE_MEDIA_PLAY_PAUSE".
 */
package com.melleria.plugin.native_handler.audio_focus;

public interface OnMediaButtonListener {
    void onMediaButton(String buttonEvent);
}
