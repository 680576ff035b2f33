package com.tencent.mtt.filereader;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The reader's loading page (id 102 among its pages).
 */
public class ReaderLoadingView extends FrameLayout {

    public ReaderLoadingView(Context context) {
        super(context);
        setId(102);
    }

    public void destroy() {
        removeAllViews();
    }
}
