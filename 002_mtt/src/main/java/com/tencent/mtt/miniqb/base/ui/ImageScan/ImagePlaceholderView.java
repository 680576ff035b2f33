package com.tencent.mtt.miniqb.base.ui.ImageScan;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;

/**
 * Stands in a page of the image viewer while its image is not there: the placeholder picture in the
 * middle. A tap on it is a tap where no image is.
 */
public class ImagePlaceholderView extends ImageView {

    public ImagePlaceholderView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER);
        setImageDrawable(ResourceUtils.getDrawable("image_scan_placeholder"));
        setContentDescription(ResourceUtils.getString("image_scan_placeholder"));
    }

    public void setTapListener(final ImageTapListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTap();
            }
        });
    }
}
