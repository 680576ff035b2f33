/*
 * A half-transparent layer with a centred spinner that callers place over loading content; destroy
 * empties it and drops it.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A full-size layer with a spinner in its middle, shown while something loads.
 */
public class LoadingLayout {

    private FrameLayout layout;

    public LoadingLayout(Context context) {
        layout = new FrameLayout(context);
        // An alpha of 0x80 is 128 of 255, so white at about half opacity.
        layout.setBackgroundColor(0x80FFFFFF);
        layout.addView(new ProgressBar(context), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public FrameLayout getLayout() {
        return layout;
    }

    /**
     * After destroy, getLayout returns null, and a second call does nothing.
     */
    public void destroy() {
        if (layout != null) {
            layout.removeAllViews();
            layout = null;
        }
    }
}
