/*
 * Stand-in for the iPlayer video library (not served): the touch layer over the video. A tap
 * pauses a playing video and plays a paused one.
 */
package com.android.iplayer.widget.controls;

import android.content.Context;

import com.android.iplayer.base.BaseControlWidget;

public class ControlGestureView extends BaseControlWidget {

    public ControlGestureView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (player == null) {
                return;
            }
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.play();
            }
        });
    }
}
