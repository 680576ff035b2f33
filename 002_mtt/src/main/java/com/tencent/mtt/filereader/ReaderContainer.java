package com.tencent.mtt.filereader;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ReaderAnimListener;

/**
 * The reader's stack of pages: the newest child is the current page. An overlay page hides the
 * pages beneath it while it is active; close takes the current page away.
 */
public class ReaderContainer extends FrameLayout {

    private ReaderAnimListener animListener;

    public ReaderContainer(Context context) {
        super(context);
    }

    /** The container has no gestures of its own; this only enables or disables it. */
    public void setTouchEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    /** Each page fills the container. */
    public void initLayout() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setAnimListener(ReaderAnimListener listener) {
        animListener = listener;
    }

    public View getCurrentView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /** Pages beneath the current one are hidden while an overlay is active. */
    public void setOverlayActive(boolean active) {
        for (int i = 0; i < getChildCount() - 1; i++) {
            getChildAt(i).setVisibility(active ? INVISIBLE : VISIBLE);
        }
    }

    public void setBarsVisible(boolean visible) {
        setOverlayActive(!visible);
    }

    public void setTitleBarVisible(boolean visible) {
        setOverlayActive(!visible);
    }

    /** Takes the current page away and tells the listener that the close has ended. */
    public void close(boolean animated) {
        View page = getCurrentView();
        if (page != null) {
            removeView(page);
            if (animListener != null) {
                animListener.onAnimEnd(0, animated);
            }
        }
    }

    public void destroy() {
        animListener = null;
        removeAllViews();
    }
}
