/*
 * Stand-in for the iPlayer video library (not served): a control widget of VideoController.
 */
package com.android.iplayer.interfaces;

import android.view.View;

import com.android.iplayer.model.PlayerState;
import com.android.iplayer.widget.VideoPlayer;

public interface IControllerView {

    void setTarget(String target);

    String getTarget();

    View getView();

    /** Called once the widget is added to a player's controller. */
    void attachPlayer(VideoPlayer player);

    void onPlayerState(PlayerState state);
}
