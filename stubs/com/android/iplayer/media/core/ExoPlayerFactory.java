/*
 * Stand-in for the iPlayer video library (not served): the factory of its HLS player. The player it
 * makes plays HLS over the platform's android.media.MediaPlayer, like the default one.
 */
package com.android.iplayer.media.core;

import android.content.Context;

import com.android.iplayer.base.AbstractMediaPlayer;

public class ExoPlayerFactory {

    public static ExoPlayerFactory create() {
        return new ExoPlayerFactory();
    }

    public AbstractMediaPlayer createPlayer(Context context) {
        return new AbstractMediaPlayer(context) {
        };
    }
}
