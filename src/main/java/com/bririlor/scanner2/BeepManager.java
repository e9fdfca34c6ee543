/*
 * Loads a raw sound resource into one prepared, non-looping MediaPlayer at construction and
 * releases it on close or on a playback error. The player field is the shared state: the
 * constructor fills it, and the synchronized close and onError null it after release, so any use
 * must check for null. It also stays null if the resource cannot be read.
 */
package com.bririlor.scanner2;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.Closeable;
import java.io.IOException;

public class BeepManager
implements MediaPlayer.OnCompletionListener,
MediaPlayer.OnErrorListener,
Closeable {
    public final Context context;
    public MediaPlayer player;

    public BeepManager(Activity activity) {
        this.context = activity;
        this.player = null;
        synchronized (this) {
            if (this.player == null) {
                this.player = this.createPlayer(activity);
            }
        }
    }

    public final MediaPlayer createPlayer(Context context) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            // The descriptor is closed in finally once setDataSource returns, whether it succeeded
            // or threw.
            AssetFileDescriptor assetFileDescriptor = context.getResources().openRawResourceFd(R$raw.beep);
            try {
                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            }
            finally {
                assetFileDescriptor.close();
            }
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setAudioStreamType(3);
            // Volume is one tenth of full scale on both the left and right channels.
            mediaPlayer.setVolume(0.1f, 0.1f);
            // prepare() is synchronous, so the constructor blocks until the sound is loaded.
            mediaPlayer.prepare();
            return mediaPlayer;
        }
        catch (IOException e) {
            mediaPlayer.release();
            return null;
        }
    }

    @Override
    public final synchronized void close() {
        // Repeated calls do nothing once player is null.
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.seekTo(0);
    }

    @Override
    public final synchronized boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        this.close();
        return true;
    }
}
