package com.tencent.mtt.miniqb.base.ui.addressbar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.ui.AppContext;

/**
 * The overlay over the page while the address bar is edited: one view in the mid page's content
 * frame.
 */
public class OverlayManager {

    private static final OverlayManager INSTANCE = new OverlayManager();

    private View overlay;

    public static OverlayManager getInstance() {
        return INSTANCE;
    }

    /** Shows view over the page, in place of any overlay shown before. */
    public void show(View view) {
        hide();
        FrameLayout frame = AppContext.getInstance().getFrame();
        if (frame != null) {
            frame.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            overlay = view;
        }
    }

    public boolean isShowing() {
        return overlay != null && overlay.isShown();
    }

    public void hide() {
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
    }
}
