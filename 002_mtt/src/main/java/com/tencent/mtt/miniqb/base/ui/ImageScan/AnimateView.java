/*
 * Shows an animated image decoded from bytes or a stream by ImageDecoder, drawing a preview bitmap
 * until that image arrives. show releases the old drawable, registers this view as the new one's
 * callback so its frames redraw the view, fits it and reapplies the kept paused flag. fit scales a
 * drawable to the view, keeping its aspect ratio, and onSizeChanged refits both drawables once the
 * view has a size. Touches go only to a gesture detector, which hands taps to ZoomImageView.tap
 * with the shown drawable's bounds.
 */
package com.tencent.mtt.miniqb.base.ui.ImageScan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * An animated image of the image viewer (e.g. a GIF), decoded and played by the platform's image
 * decoder, fitted to the view and centred. The preview bitmap shows until the image is set. A
 * paused view keeps its frame. Taps and long presses go as in ZoomImageView.
 */
public class AnimateView extends View {

    private static final String TAG = "AnimateView";

    private final GestureDetector gestures;
    private Drawable image;
    private Drawable preview;
    private boolean paused;
    private ImageTapListener tapListener;

    public AnimateView(Context context) {
        super(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the view receive the rest of the gesture; without it
                // taps and long presses would never be reported.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Drawable shown = image != null ? image : preview;
                // The bounds are the fitted rect in view coordinates, so a tap in the empty bands
                // around the image, or with nothing shown, counts as a tap where no image is.
                ZoomImageView.tap(AnimateView.this, shown == null ? null : new RectF(shown.getBounds()), e, tapListener);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public void setImageData(byte[] data) {
        try {
            // Undecodable data only logs and leaves the current image on screen.
            show(ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(data))));
        } catch (IOException e) {
            Log.d(TAG, "undecodable image: " + e);
        }
    }

    /** Reads the image from input and closes it. */
    public void setImageStream(InputStream input) {
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = input.read(buffer)) > 0; ) {
                data.write(buffer, 0, n);
            }
            input.close();
            setImageData(data.toByteArray());
        } catch (IOException e) {
            Log.d(TAG, "unreadable image: " + e);
        }
    }

    public void setPreviewBitmap(Bitmap bitmap) {
        preview = bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
        // Before layout the width is 0 and fit does nothing; onSizeChanged fits the preview later.
        fit(preview);
        invalidate();
    }

    public void setTapListener(ImageTapListener listener) {
        tapListener = listener;
    }

    /** A paused animation stops on its frame; a resumed one plays on. */
    public void setPaused(boolean paused) {
        this.paused = paused;
        // The flag is kept even for still images or before an image exists, so show can apply it
        // later.
        if (image instanceof Animatable) {
            if (paused) {
                ((Animatable) image).stop();
            } else {
                ((Animatable) image).start();
            }
        }
    }

    /** The frame shown now, at the image's own size; the preview before the image is set. */
    public Bitmap getBitmap() {
        if (image == null) {
            // A non-null preview always comes from setPreviewBitmap, so the cast holds.
            return preview == null ? null : ((BitmapDrawable) preview).getBitmap();
        }
        Bitmap frame = Bitmap.createBitmap(image.getIntrinsicWidth(), image.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Rect bounds = image.copyBounds();
        // The frame is drawn at full intrinsic size, e.g. 320x240, then the fitted bounds are
        // restored so the on-screen placement is unchanged.
        image.setBounds(0, 0, frame.getWidth(), frame.getHeight());
        image.draw(new Canvas(frame));
        image.setBounds(bounds);
        return frame;
    }

    /** Stops the animation and lets go of the image. */
    public void release() {
        if (image instanceof Animatable) {
            ((Animatable) image).stop();
        }
        if (image != null) {
            // Clearing the callback keeps the old drawable from invalidating this view.
            image.setCallback(null);
        }
        image = null;
        preview = null;
    }

    private void show(Drawable drawable) {
        release();
        image = drawable;
        image.setCallback(this);
        fit(image);
        // A newly set animation starts here unless the view is paused.
        setPaused(paused);
        invalidate();
    }

    private void fit(Drawable d) {
        // Skips when the view has no size yet or the drawable reports no intrinsic width.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        // For a 1080x1920 view and a 400x300 image, scale is min(2.7, 6.4) = 2.7, giving 1080x810
        // at bounds 0, 555, 1080, 1365.
        float scale = Math.min(getWidth() / (float) d.getIntrinsicWidth(), getHeight() / (float) d.getIntrinsicHeight());
        int w = Math.round(d.getIntrinsicWidth() * scale);
        int h = Math.round(d.getIntrinsicHeight() * scale);
        d.setBounds((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        fit(image);
        fit(preview);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Needed with setCallback so that the image's frame invalidations are accepted by this
        // view.
        return who == image || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable shown = image != null ? image : preview;
        if (shown != null) {
            shown.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }
}
