package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A button that floats over the page and keeps within the bounds it is given. A tap toggles;
 * a drag moves it and leaves it where it is dropped.
 */
public abstract class BaseFloatView extends View {

    /** The area the view keeps to. */
    protected final Rect screenRect = new Rect();

    private float downX;
    private float downY;
    private float startX;
    private float startY;
    private boolean dragging;

    public BaseFloatView(Context context) {
        super(context);
        setClickable(true);
        setOnClickListener(v -> toggleMidPage());
    }

    protected void setBounds(int left, int top, int right, int bottom) {
        screenRect.set(left, top, right, bottom);
    }

    /** Places the view's top left corner at x, y of its parent. */
    protected void moveTo(int x, int y) {
        setX(x);
        setY(y);
    }

    protected void refreshSize() {
        requestLayout();
    }

    /** The tap. */
    protected abstract void toggleMidPage();

    /** Keeps x, y as the view's place, where a drag left it. */
    protected abstract void setPosition(int x, int y);

    /** Places the view at its kept place. */
    protected abstract void applyPosition();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = getX();
                startY = getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                dragging |= Math.abs(dx) > slop || Math.abs(dy) > slop;
                if (dragging) {
                    int x = (int) Math.max(screenRect.left, Math.min(screenRect.right - getWidth(), startX + dx));
                    int y = (int) Math.max(screenRect.top, Math.min(screenRect.bottom - getHeight(), startY + dy));
                    moveTo(x, y);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    setPosition((int) getX(), (int) getY());
                    setPressed(false);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
