package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;

/**
 * A TextView whose text size is given in pixels and whose colour may be named.
 */
public class QBTextView extends TextView {

    public QBTextView(Context context) {
        super(context);
    }

    @Override
    public void setTextSize(float pixels) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
    }

    public void setTextColorName(String colorName) {
        setTextColor(ResourceUtils.getColor(colorName));
    }

    /** The named colours: pressed while pressed, else normal. */
    public void setTextColorIds(String normal, String pressed) {
        setTextColor(new ColorStateList(new int[][] {{android.R.attr.state_pressed}, {}},
                new int[] {ResourceUtils.getColor(pressed), ResourceUtils.getColor(normal)}));
    }
}
