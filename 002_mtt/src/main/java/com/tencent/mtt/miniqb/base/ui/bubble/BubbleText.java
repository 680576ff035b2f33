/*
 * A TextView subclass for the bubble's text that adds nothing to TextView.
 */
package com.tencent.mtt.miniqb.base.ui.bubble;

import android.content.Context;
import android.widget.TextView;

/**
 * The bubble's text.
 */
public class BubbleText extends TextView {

    public BubbleText(Context context) {
        super(context);
    }
}
