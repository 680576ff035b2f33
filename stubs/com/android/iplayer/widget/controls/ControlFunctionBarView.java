/*
 * Stand-in for the iPlayer video library (not served): the bar under the video with the play or
 * pause state and the position against the duration.
 */
package com.android.iplayer.widget.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.android.iplayer.base.BaseControlWidget;
import com.android.iplayer.model.PlayerState;

import java.util.Locale;

public class ControlFunctionBarView extends BaseControlWidget {

    private static final long HIDE_DELAY = 5000;

    private final TextView barText;
    private final Runnable hide = () -> setVisibility(View.GONE);

    public ControlFunctionBarView(Context context) {
        super(context);
        barText = new TextView(context);
        barText.setTextColor(Color.WHITE);
        barText.setBackgroundColor(0x80000000);
        barText.setPadding(16, 8, 16, 8);
        addView(barText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setVisibility(View.GONE);
    }

    /** Shows the bar with the current state; it hides itself after a few seconds. */
    public void showControl(boolean animation) {
        if (player != null) {
            barText.setText(String.format(Locale.US, "%s  %s / %s", player.isPlaying() ? "暂停" : "播放",
                    time(player.getCurrentPosition()), time(player.getDuration())));
        }
        setVisibility(View.VISIBLE);
        removeCallbacks(hide);
        postDelayed(hide, HIDE_DELAY);
    }

    @Override
    public void onPlayerState(PlayerState state) {
        if (state == PlayerState.STATE_PAUSE || state == PlayerState.STATE_COMPLETION) {
            showControl(false);
        }
    }

    private static String time(long ms) {
        long s = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
