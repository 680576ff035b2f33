package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.widget.Button;

/**
 * A Button whose text size is given in pixels. It keeps the colour style that its dialog gives it.
 */
public class QBButton extends Button {

    private int buttonColor;

    public QBButton(Context context, int buttonColor) {
        super(context);
        setButtonColor(buttonColor);
    }

    public void setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
    }

    @Override
    public void setTextSize(float pixels) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
    }
}
