package com.tencent.mtt.miniqb.base.ui.menu;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.miniqb.basemodule.ui.dialog.base.BaseDialog;

/**
 * A full-screen window holding one menu page.
 */
public class MenuDialog extends BaseDialog {

    public MenuDialog(Context context, View page) {
        super(context);
        requestWindowFeature(1);
        setContentView(page);
        getWindow().setLayout(-1, -1);
    }
}
