package com.tencent.mtt.miniqb.basemodule.ui.dialog.base;

import android.app.Dialog;
import android.content.Context;

/**
 * The base of the library's dialogs. onDestroy is the hook that closes a dialog with its screen.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public void onDestroy() {
    }
}
