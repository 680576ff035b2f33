/*
 * Stand-in for the iPlayer video library (not served): the layer over the video that holds the
 * control widgets and finds one by its target.
 */
package com.android.iplayer.controller;

import android.content.Context;
import android.widget.FrameLayout;

import com.android.iplayer.interfaces.IControllerView;
import com.android.iplayer.model.PlayerState;
import com.android.iplayer.widget.VideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class VideoController extends FrameLayout {

    private final List<IControllerView> widgets = new ArrayList<>();
    private VideoPlayer player;
    private boolean showLocker;

    public VideoController(Context context) {
        super(context);
    }

    public void showLocker(boolean showLocker) {
        this.showLocker = showLocker;
    }

    public void addControllerWidget(IControllerView... controllerViews) {
        for (IControllerView view : controllerViews) {
            widgets.add(view);
            addView(view.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (player != null) {
                view.attachPlayer(player);
            }
        }
    }

    public IControllerView findControlWidgetByTag(String target) {
        for (IControllerView view : widgets) {
            if (target.equals(view.getTarget())) {
                return view;
            }
        }
        return null;
    }

    public void attachPlayer(VideoPlayer player) {
        this.player = player;
        for (IControllerView view : widgets) {
            view.attachPlayer(player);
        }
    }

    public void onPlayerState(PlayerState state) {
        for (IControllerView view : widgets) {
            view.onPlayerState(state);
        }
    }
}
