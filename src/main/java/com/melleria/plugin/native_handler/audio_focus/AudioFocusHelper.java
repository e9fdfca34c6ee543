/*
 * Holds audio focus and a media session for the app, so that media buttons reach it. The system
 * sends media buttons to the app that played audio last, so a request may play the short
 * audio_focus_assistant sound; the session's playback state tells the system whether the app plays.
 */
package com.melleria.plugin.native_handler.audio_focus;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.melleria.plugin.native_handler.R$raw;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private AudioManager audioManager;
    private MediaSession mediaSession;
    private AudioFocusRequest focusRequest;
    private MediaPlayer assistantPlayer;
    private boolean hasFocus;

    public void init(Context context, OnMediaButtonListener listener) {
        this.context = context.getApplicationContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mediaSession = new MediaSession(this.context, "native_handler");
        mediaSession.setCallback(new MediaSession.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent intent) {
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    listener.onMediaButton(KeyEvent.keyCodeToString(event.getKeyCode()));
                }
                return true;
            }
        });
    }

    /** Returns whether focus was granted; with enablePlay the assistant sound plays once. */
    public boolean requestAudioFocus(Boolean enablePlay) {
        focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                .setOnAudioFocusChangeListener(this)
                .build();
        hasFocus = audioManager.requestAudioFocus(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        if (hasFocus) {
            mediaSession.setActive(true);
            if (Boolean.TRUE.equals(enablePlay)) {
                playAssistant();
            }
        }
        return hasFocus;
    }

    public void setFocusPlayState(boolean isPlayState) {
        mediaSession.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS)
                .setState(isPlayState ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED, 0, 1f)
                .build());
    }

    /** Gives focus back after delayMillis and asks for it again. */
    public void reRegister(long delayMillis, boolean enablePlay) {
        abandonAudioFocus(false);
        mainHandler.postDelayed(() -> requestAudioFocus(enablePlay), delayMillis);
    }

    /** Returns whether focus was given back; deactivateSession also stops media buttons. */
    public boolean abandonAudioFocus(boolean deactivateSession) {
        if (deactivateSession) {
            mediaSession.setActive(false);
        }
        if (focusRequest == null) {
            return false;
        }
        hasFocus = false;
        return audioManager.abandonAudioFocusRequest(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /** Gives focus back and frees the assistant player. */
    public boolean release() {
        if (assistantPlayer != null) {
            assistantPlayer.release();
            assistantPlayer = null;
        }
        return abandonAudioFocus(true);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        hasFocus = focusChange == AudioManager.AUDIOFOCUS_GAIN;
    }

    private void playAssistant() {
        if (assistantPlayer == null) {
            assistantPlayer = MediaPlayer.create(context, R$raw.audio_focus_assistant);
        }
        if (assistantPlayer != null) {
            assistantPlayer.seekTo(0);
            assistantPlayer.start();
        }
    }
}
