package com.tencent.mtt.miniqb.base.ui.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.mtt.filereader.FileReaderView;

/**
 * An image of the document shown on its own over the page, fitted to the given width; a tap takes
 * it away. Also saves an image to the system gallery.
 */
public class FileImageScanView extends FrameLayout {

    public FileImageScanView(Context context, FileReaderView reader) {
        super(context);
        setBackgroundColor(Color.BLACK);
        setOnClickListener(v -> reader.dismissTipView());
    }

    public FileImageScanView(Context context, FileReaderView reader, Bitmap image, int width) {
        this(context, reader);
        ImageView view = new ImageView(context);
        view.setImageBitmap(image);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(view, new LayoutParams(width, LayoutParams.MATCH_PARENT));
    }

    public void saveImage(Bitmap image) {
        MediaStore.Images.Media.insertImage(getContext().getContentResolver(), image, "reader", null);
    }
}
