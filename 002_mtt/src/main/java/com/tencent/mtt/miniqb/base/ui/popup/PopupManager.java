package com.tencent.mtt.miniqb.base.ui.popup;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.ui.AppContext;

/**
 * The one popup over the bottom of the mid page's content, such as a notice with an action.
 */
public class PopupManager {

    private static final PopupManager INSTANCE = new PopupManager();

    private View popup;

    public static PopupManager getInstance() {
        return INSTANCE;
    }

    /** Shows view at the bottom of the page, in place of any popup shown before. */
    public void show(View view) {
        hide(false);
        FrameLayout frame = AppContext.getInstance().getFrame();
        if (frame != null) {
            frame.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            popup = view;
        }
    }

    public boolean isShowing() {
        return popup != null && popup.isShown();
    }

    /** Takes the popup away, fading it out when animate is set. */
    public void hide(boolean animate) {
        View view = popup;
        popup = null;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (animate) {
                view.animate().alpha(0).setDuration(200).withEndAction(() -> parent.removeView(view));
            } else {
                parent.removeView(view);
            }
        }
    }
}
