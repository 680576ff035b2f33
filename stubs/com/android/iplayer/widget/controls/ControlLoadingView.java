/*
 * Stand-in for the iPlayer video library (not served): a spinner shown while the video loads, and
 * a message when it fails.
 */
package com.android.iplayer.widget.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.iplayer.base.BaseControlWidget;
import com.android.iplayer.model.PlayerState;

public class ControlLoadingView extends BaseControlWidget {

    private final ProgressBar progressBar;
    private final TextView errorText;

    public ControlLoadingView(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorText = new TextView(context);
        errorText.setTextColor(Color.WHITE);
        errorText.setText("播放失败");
        addView(errorText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        onPlayerState(PlayerState.STATE_RESET);
    }

    @Override
    public void onPlayerState(PlayerState state) {
        progressBar.setVisibility(state == PlayerState.STATE_PREPARE ? View.VISIBLE : View.GONE);
        errorText.setVisibility(state == PlayerState.STATE_ERROR ? View.VISIBLE : View.GONE);
    }
}
