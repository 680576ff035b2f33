package com.tencent.mtt.miniqb.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Draws a drawable resource into a new bitmap of a given size.
 */
public class BitmapRenderer {

    /** A drawn bitmap. */
    public static class Result {
        public final Bitmap bitmap;

        Result(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    /**
     * The drawable drawableId in a width by height bitmap: at its own size in the middle when
     * center is set, else stretched over the whole bitmap.
     */
    public static Result render(int width, int height, int drawableId, boolean center) {
        Drawable drawable = MiniQbApp.appContext.getResources().getDrawable(drawableId, null);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (center) {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            drawable.setBounds((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        } else {
            drawable.setBounds(0, 0, width, height);
        }
        drawable.draw(new Canvas(bitmap));
        return new Result(bitmap);
    }
}
