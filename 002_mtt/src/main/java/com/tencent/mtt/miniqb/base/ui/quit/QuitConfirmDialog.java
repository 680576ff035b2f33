package com.tencent.mtt.miniqb.base.ui.quit;

import android.content.Context;

import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.base.ui.AppContext;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.MiniAlertDialog;

/**
 * Asks whether to leave the mid page. Leaving closes it; cancelling (or back) keeps it.
 */
public class QuitConfirmDialog extends MiniAlertDialog {

    public QuitConfirmDialog(Context context) {
        super(context, ResourceUtils.getString("x5_midpage_quit_title"),
                ResourceUtils.getString("x5_midpage_quit_ok"), ResourceUtils.getString("x5_midpage_quit_cancel"));
        addMessage(ResourceUtils.getString("x5_midpage_quit_message"), true);
        setButtonClickListener(v -> {
            if (v == primaryButton) {
                MiniQbApp.getInstance().close(true, "quitConfirm", false);
            }
        });
    }

    @Override
    public void show() {
        AppContext.getInstance().setMiniDialog(this);
        super.show();
    }

    /** Takes the dialog away: dismissed when dismiss is set, else only hidden. */
    public void hide(boolean dismiss) {
        if (dismiss) {
            dismiss();
        } else {
            hide();
        }
    }
}
