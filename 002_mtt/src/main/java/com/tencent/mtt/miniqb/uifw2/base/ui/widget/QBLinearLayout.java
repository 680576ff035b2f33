package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;

/**
 * The library's LinearLayout.
 */
public class QBLinearLayout extends LinearLayout {

    public QBLinearLayout(Context context) {
        super(context);
    }

    /** The named image as background, or where there is none the named colour. */
    public void setBackgroundNormalIds(String image, String color) {
        Drawable drawable = ResourceUtils.getDrawable(image);
        setBackground(drawable != null ? drawable : new ColorDrawable(ResourceUtils.getColor(color)));
    }

    /** Called once the layout's content is attached; subclasses add to it. */
    public void onAttachedContent() {
    }
}
