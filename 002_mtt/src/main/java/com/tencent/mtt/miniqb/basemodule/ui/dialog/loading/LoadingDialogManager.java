package com.tencent.mtt.miniqb.basemodule.ui.dialog.loading;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The loading dialog shown over a screen while it waits; one at a time.
 */
public class LoadingDialogManager {

    private static final LoadingDialogManager INSTANCE = new LoadingDialogManager();

    private Dialog dialog;

    public static LoadingDialogManager getInstance() {
        return INSTANCE;
    }

    public void show(Context context, String message) {
        cancel(null);
        dialog = ProgressDialog.show(context, null, message, true);
    }

    /** Cancels the loading dialog shown on context (any, when context is null). */
    public void cancel(Context context) {
        if (dialog != null && (context == null || dialog.getContext() == context
                || dialog.getContext().getApplicationContext() == context.getApplicationContext())) {
            dialog.cancel();
            dialog = null;
        }
    }
}
