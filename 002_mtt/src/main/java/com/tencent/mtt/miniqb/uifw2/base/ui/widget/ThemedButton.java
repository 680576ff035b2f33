/*
 * Builds an ImageButton's image as a state list from named drawables. Each state's drawable may be
 * tinted with a named colour. A missing state image falls back to the normal one.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageButton;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;

/**
 * An image button drawn from named images: one for each state, each tinted with the named mask
 * colour where one is given. A state without an image shows the normal one.
 */
public class ThemedButton extends ImageButton {

    public ThemedButton(Context context) {
        super(context);
        // Removing the platform background leaves only the state image visible.
        setBackground(null);
    }

    public void setImageIds(String normal, String normalMask, String pressed, String pressedMask, String disabled, int alpha) {
        // A StateListDrawable uses the first state set that matches, so pressed comes first,
        // disabled second, and the empty set goes last because it matches every state.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, themed(pressed, normal, pressedMask));
        // The disabled image gets no tint.
        states.addState(new int[] {-android.R.attr.state_enabled}, themed(disabled, normal, null));
        states.addState(new int[] {}, themed(normal, normal, normalMask));
        setImageDrawable(states);
        // An alpha of 255 (the value setImageNormalPressIds passes) is fully opaque.
        setImageAlpha(alpha);
    }

    public void setImageNormalPressIds(String normal, String normalMask, String pressed, String pressedMask) {
        setImageIds(normal, normalMask, pressed, pressedMask, ThemeConstants.NONE, 255);
    }

    public void setThemedImage(String image, String color, String pressedImage, String pressedColor, String disabledImage, int alpha) {
        setImageIds(image, color, pressedImage, pressedColor, disabledImage, alpha);
    }

    private static Drawable themed(String image, String fallback, String mask) {
        Drawable drawable = ResourceUtils.getDrawable(image != null ? image : fallback);
        // The tint is applied only when the mask names an existing colour resource; mutate keeps
        // the colour filter off other users of the same drawable, and SRC_ATOP keeps the image's
        // transparency while recolouring its pixels.
        if (drawable != null && ResourceUtils.getIdentifier(mask, "color") != 0) {
            drawable.mutate().setColorFilter(ResourceUtils.getColor(mask), PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }
}
