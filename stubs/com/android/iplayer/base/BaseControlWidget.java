/*
 * Stand-in for the iPlayer video library (not served): the base of the control widgets, which
 * VideoController finds by target and keeps up to date with the player's state.
 */
package com.android.iplayer.base;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.android.iplayer.interfaces.IControllerView;
import com.android.iplayer.model.PlayerState;
import com.android.iplayer.widget.VideoPlayer;

public abstract class BaseControlWidget extends FrameLayout implements IControllerView {

    private String target;
    protected VideoPlayer player;

    public BaseControlWidget(Context context) {
        super(context);
    }

    @Override
    public void setTarget(String target) {
        this.target = target;
    }

    @Override
    public String getTarget() {
        return target;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void attachPlayer(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onPlayerState(PlayerState state) {
    }
}
