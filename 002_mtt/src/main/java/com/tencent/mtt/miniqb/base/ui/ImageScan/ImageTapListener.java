package com.tencent.mtt.miniqb.base.ui.ImageScan;

import android.view.View;

/**
 * Taps on the image viewer's pages.
 */
public interface ImageTapListener {

    /** A tap where no image is. */
    void onTap();

    /** A tap on the image that view shows; true when it was handled. */
    boolean onTap(View view);
}
