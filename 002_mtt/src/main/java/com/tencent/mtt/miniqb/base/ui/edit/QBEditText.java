/*
 * An EditText subclass that adds nothing beyond its superclass's constructor.
 */
package com.tencent.mtt.miniqb.base.ui.edit;

import android.content.Context;
import android.widget.EditText;

/**
 * The library's text field.
 */
public class QBEditText extends EditText {

    public QBEditText(Context context) {
        super(context);
    }
}
