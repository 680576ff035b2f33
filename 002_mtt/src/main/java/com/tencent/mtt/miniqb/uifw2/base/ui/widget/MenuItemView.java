/*
 * A horizontal row with an icon followed by a pixel-sized text, whose colours come from named
 * colour resources.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.utils.UiUtils;

/**
 * A menu row: an icon and its text.
 */
public class MenuItemView extends QBLinearLayout {

    private final ImageView iconView;
    private final QBTextView textView;

    public MenuItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new QBTextView(context);
        // Puts 12dp between the icon and the text and 24dp after the text.
        textView.setPadding(UiUtils.dpToPx(12), 0, UiUtils.dpToPx(24), 0);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextSize(float pixels) {
        // QBTextView takes this size in pixels, not scaled points.
        textView.setTextSize(pixels);
    }

    /** The text's colours, named, for the normal and pressed states. */
    public void setTextColors(String normal, String pressed, String disabled, int alpha) {
        int normalColor = ResourceUtils.getColor(normal);
        // The pressed colour fills the second slot, and the normal colour fills each of the
        // others.
        textView.setTextColor(UiUtils.createColorStateList(normalColor, ResourceUtils.getColor(pressed), normalColor, normalColor));
    }
}
