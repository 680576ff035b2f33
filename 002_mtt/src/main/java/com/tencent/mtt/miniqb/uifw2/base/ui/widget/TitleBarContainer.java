package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.view.View;

/**
 * A title bar's row of panels, ordered by their position: 1 left, 2 middle, 4 right.
 */
public class TitleBarContainer extends QBLinearLayout {

    public TitleBarContainer(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void addPanel(View panel, int position) {
        panel.setTag(position);
        int index = 0;
        while (index < getChildCount() && (Integer) getChildAt(index).getTag() <= position) {
            index++;
        }
        addView(panel, index);
    }
}
