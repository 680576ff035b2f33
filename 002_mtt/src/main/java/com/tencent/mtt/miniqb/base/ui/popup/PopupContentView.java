package com.tencent.mtt.miniqb.base.ui.popup;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;

/**
 * The rows of a popup menu, in a scroll view no taller than maxHeight. prepare() measures the menu
 * into contentWidth and contentHeight.
 */
public class PopupContentView extends ScrollView {

    public int contentWidth;
    public int contentHeight;
    private final int maxHeight;
    private final QBLinearLayout items;

    public PopupContentView(Context context, int maxHeight, int imageViewHeight) {
        super(context);
        this.maxHeight = maxHeight;
        items = new QBLinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        addView(items);
    }

    public void addItem(View item) {
        items.addView(item);
    }

    public void clearItems() {
        items.removeAllViews();
    }

    public void insertItem(int index, View item) {
        items.addView(item, index);
    }

    /** The named background; the other names are its pressed, focused and disabled forms. */
    public void setThemeBackground(String normal, String pressed, String focused, String disabled) {
        setBackground(ResourceUtils.getDrawable(normal));
    }

    public void prepare() {
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        contentWidth = getMeasuredWidth();
        contentHeight = Math.min(getMeasuredHeight(), maxHeight);
    }

    public int getMenuWidth() {
        return contentWidth;
    }

    public int getMenuHeight() {
        return contentHeight;
    }
}
