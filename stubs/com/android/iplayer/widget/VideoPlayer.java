/*
 * Stand-in for the iPlayer video library (not served): the video view. It plays its data source
 * through android.media.MediaPlayer and reports each state change to its listener and controller.
 */
package com.android.iplayer.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.iplayer.base.AbstractMediaPlayer;
import com.android.iplayer.controller.VideoController;
import com.android.iplayer.listener.OnPlayerEventListener;
import com.android.iplayer.media.core.ExoPlayerFactory;
import com.android.iplayer.model.PlayerState;

public class VideoPlayer extends FrameLayout implements SurfaceHolder.Callback {

    private final SurfaceView surfaceView;
    private VideoController controller;
    private OnPlayerEventListener listener;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private PlayerState state = PlayerState.STATE_RESET;
    private String dataSource;
    private boolean loop;
    private boolean mute;
    private boolean mobileNetwork;
    private boolean landscapeWindowTranslucent;
    private boolean fullScreenOrientation = true;
    private ViewGroup normalParent;
    private ViewGroup.LayoutParams normalParams;
    private int normalIndex;

    public VideoPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public VideoController initController() {
        return new VideoController(getContext());
    }

    public void setController(VideoController controller) {
        if (this.controller != null) {
            removeView(this.controller);
        }
        this.controller = controller;
        controller.attachPlayer(this);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPlayerActionListener(OnPlayerEventListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void shutFullScreenOrientation() {
        fullScreenOrientation = false;
    }

    public void setLandscapeWindowTranslucent(boolean translucent) {
        landscapeWindowTranslucent = translucent;
    }

    public void setMobileNetwork(boolean mobileNetwork) {
        this.mobileNetwork = mobileNetwork;
    }

    public void setSoundMute(boolean mute) {
        this.mute = mute;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
        }
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(loop);
        }
    }

    /** Resumes a paused video, or starts the data source when nothing plays. */
    public void play() {
        if (state == PlayerState.STATE_PAUSE) {
            mediaPlayer.start();
            setState(PlayerState.STATE_ON_PLAY);
        } else if (!isPlaying() && state != PlayerState.STATE_PREPARE) {
            startPlay();
        }
    }

    public void startPlay() {
        releasePlayer();
        AbstractMediaPlayer player = listener != null ? listener.createMediaPlayer() : null;
        if (player == null) {
            player = ExoPlayerFactory.create().createPlayer(getContext());
        }
        mediaPlayer = player.getMediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.setLooping(loop);
            setSoundMute(mute);
            mp.start();
            setState(PlayerState.STATE_START);
        });
        mediaPlayer.setOnCompletionListener(mp -> setState(PlayerState.STATE_COMPLETION));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            setState(PlayerState.STATE_ERROR);
            return true;
        });
        try {
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.setDataSource(dataSource);
            setState(PlayerState.STATE_PREPARE);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            setState(PlayerState.STATE_ERROR);
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            setState(PlayerState.STATE_PAUSE);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && (state == PlayerState.STATE_START || state == PlayerState.STATE_ON_PLAY)
                && mediaPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        return hasMedia() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return hasMedia() ? mediaPlayer.getDuration() : 0;
    }

    public void seekTo(long position) {
        if (hasMedia()) {
            mediaPlayer.seekTo((int) position);
        }
    }

    public void onReset() {
        releasePlayer();
        setState(PlayerState.STATE_RESET);
    }

    public void onRelease() {
        quitFullScreen();
        releasePlayer();
        setState(PlayerState.STATE_DESTROY);
    }

    /** Moves the player over the whole window; the activity turns to landscape unless shut off. */
    public void startFullScreen() {
        if (normalParent != null || !(getParent() instanceof ViewGroup) || !(getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) getContext();
        normalParent = (ViewGroup) getParent();
        normalParams = getLayoutParams();
        normalIndex = normalParent.indexOfChild(this);
        normalParent.removeView(this);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (fullScreenOrientation) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void quitFullScreen() {
        if (normalParent == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        normalParent.addView(this, normalIndex, normalParams);
        normalParent = null;
        if (fullScreenOrientation) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    private boolean hasMedia() {
        return mediaPlayer != null && state != PlayerState.STATE_PREPARE && state != PlayerState.STATE_ERROR
                && state != PlayerState.STATE_RESET;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void setState(PlayerState state) {
        this.state = state;
        if (controller != null) {
            controller.onPlayerState(state);
        }
        if (listener != null) {
            listener.onPlayerState(state, state.name());
        }
    }
}
