package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the page views one over another and shows the current one.
 */
public class BasePageContainer extends FrameLayout {

    private int currentIndex;

    public BasePageContainer(Context context) {
        super(context);
    }

    /** Shows the child at index and hides the others. */
    public void setCurrentIndex(int index) {
        currentIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }
}
