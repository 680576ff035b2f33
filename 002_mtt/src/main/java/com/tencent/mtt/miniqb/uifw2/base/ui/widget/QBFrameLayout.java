/*
 * A FrameLayout used by the library's widgets; it adds nothing to the platform class.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The library's FrameLayout.
 */
public class QBFrameLayout extends FrameLayout {

    public QBFrameLayout(Context context) {
        super(context);
    }
}
