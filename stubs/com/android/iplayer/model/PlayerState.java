/*
 * Stand-in for the iPlayer video library (not served): the player states that VideoPlayer reports.
 */
package com.android.iplayer.model;

public enum PlayerState {
    STATE_RESET,
    STATE_PREPARE,
    STATE_START,
    STATE_ON_PLAY,
    STATE_PAUSE,
    STATE_COMPLETION,
    STATE_ERROR,
    STATE_DESTROY
}
