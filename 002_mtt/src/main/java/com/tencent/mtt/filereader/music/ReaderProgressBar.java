package com.tencent.mtt.filereader.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * The reader's horizontal progress bar: a background track, the part up to the progress, and an
 * optional thumb that the user drags. Each change of the progress goes to the listener, and a drag
 * also reports its start and end.
 */
public class ReaderProgressBar extends View {

    /** Told of the bar's progress changes and of the user's drags on it. */
    public interface IProgressChangeListener {
        void onProgressChanged(ReaderProgressBar bar, int progress);

        void onStartTrackingTouch(ReaderProgressBar bar);

        void onStopTrackingTouch(ReaderProgressBar bar);
    }

    private IProgressChangeListener listener;
    private Drawable thumb;
    private Drawable progressDrawable;
    private Drawable track;
    private int thumbSize;
    private int barHeight;
    private int progress;
    private int max = 100;

    public ReaderProgressBar(Context context) {
        super(context);
    }

    public void setListener(IProgressChangeListener listener) {
        this.listener = listener;
    }

    /** thumb may be null: the bar then shows no thumb. thumbSize is the thumb's side in pixels. */
    public void setDrawables(Drawable thumb, Drawable progress, Drawable track, int thumbSize) {
        this.thumb = thumb;
        this.progressDrawable = progress;
        this.track = track;
        this.thumbSize = thumbSize;
        invalidate();
    }

    public void setBarHeight(int height) {
        barHeight = height;
        requestLayout();
    }

    /** progress out of max, kept within 0..max. */
    public void setProgress(int progress, int max) {
        this.max = Math.max(max, 1);
        this.progress = Math.max(0, Math.min(progress, this.max));
        if (listener != null) {
            listener.onProgressChanged(this, this.progress);
        }
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.max(thumbSize, barHeight), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = thumbSize / 2;
        int right = getWidth() - thumbSize / 2;
        int top = (getHeight() - barHeight) / 2;
        int x = left + (right - left) * progress / max;
        draw(canvas, track, left, top, right, top + barHeight);
        draw(canvas, progressDrawable, left, top, x, top + barHeight);
        int thumbTop = (getHeight() - thumbSize) / 2;
        draw(canvas, thumb, x - thumbSize / 2, thumbTop, x + thumbSize - thumbSize / 2, thumbTop + thumbSize);
    }

    private static void draw(Canvas canvas, Drawable drawable, int left, int top, int right, int bottom) {
        if (drawable != null) {
            drawable.setBounds(left, top, right, bottom);
            drawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                trackTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                trackTo(event.getX());
                // fall through: the drag ends either way
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return true;
        }
    }

    /** Sets the progress at x, a position along the bar. */
    private void trackTo(float x) {
        int width = Math.max(getWidth() - thumbSize, 1);
        setProgress(Math.round((x - thumbSize / 2) * max / width), max);
    }
}
