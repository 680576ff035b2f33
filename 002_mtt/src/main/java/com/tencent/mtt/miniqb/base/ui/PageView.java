package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.PageData;

/**
 * Shows one page's web view.
 */
public class PageView extends FrameLayout {

    public PageView(Context context) {
        super(context);
    }

    /** Shows page's web view here, taking it from any other view. */
    public void bind(PageData page) {
        View content = page.getContentView();
        if (content.getParent() == this) {
            return;
        }
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        removeAllViews();
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
