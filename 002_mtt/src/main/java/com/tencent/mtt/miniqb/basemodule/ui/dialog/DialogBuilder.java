package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;

/**
 * Builds a MiniAlertDialog from its buttons: type 1 is the first button (id 100), 2 the
 * second (101), 3 the third (102).
 */
public class DialogBuilder {

    private final String[] buttons = new String[3];

    public DialogBuilder addButton(String text, int type) {
        buttons[type - 1] = text;
        return this;
    }

    public MiniAlertDialog create(Context context) {
        return new MiniAlertDialog(context, null, buttons[0], 3, buttons[1], 3, buttons[2], 3,
                MiniAlertDialog.HeaderStyle.WHITE_WITHOUT_HEADER, true, (byte) 101, -1);
    }
}
