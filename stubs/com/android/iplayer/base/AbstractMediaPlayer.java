/*
 * Stand-in for the iPlayer video library (not served): a media player over the platform's
 * android.media.MediaPlayer, which plays files, HTTP and HLS sources.
 */
package com.android.iplayer.base;

import android.content.Context;
import android.media.MediaPlayer;

public abstract class AbstractMediaPlayer {

    protected final Context context;
    protected final MediaPlayer mediaPlayer = new MediaPlayer();

    public AbstractMediaPlayer(Context context) {
        this.context = context;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
