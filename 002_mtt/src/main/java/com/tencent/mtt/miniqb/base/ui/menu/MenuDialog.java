/*
 * Hosts the given page view as the dialog's whole content, with no title bar, stretched to fill
 * the window in both directions.
 */
package com.tencent.mtt.miniqb.base.ui.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.tencent.mtt.miniqb.basemodule.ui.dialog.base.BaseDialog;

/**
 * A full-screen window holding one menu page.
 */
public class MenuDialog extends BaseDialog {

    public MenuDialog(Context context, View page) {
        super(context);
        // The title feature has to be requested before setContentView, since Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(page);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
