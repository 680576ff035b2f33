package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;

/**
 * A TextView for titles and the lines between them, with a named background.
 */
public class QBTitleView extends TextView {

    public QBTitleView(Context context) {
        super(context);
    }

    /** The named drawable, or where there is none, the named colour. */
    public void setBackgroundColors(String drawableName, String colorName) {
        Drawable drawable = ResourceUtils.getDrawable(drawableName);
        if (drawable != null) {
            setBackground(drawable);
        } else {
            setBackgroundColor(ResourceUtils.getColor(colorName));
        }
    }
}
