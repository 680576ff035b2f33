package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The library's LinearLayout.
 */
public class QBLinearLayout extends LinearLayout {

    public QBLinearLayout(Context context) {
        super(context);
    }
}
