/*
 * Stand-in for the iPlayer video library (not served): VideoPlayer's listener.
 */
package com.android.iplayer.listener;

import com.android.iplayer.base.AbstractMediaPlayer;
import com.android.iplayer.model.PlayerState;

public interface OnPlayerEventListener {

    /** Each state change, with the state's name. */
    void onPlayerState(PlayerState playerState, String stateName);

    /** The player to use for the next data source, or null for the default one. */
    AbstractMediaPlayer createMediaPlayer();
}
