package com.tencent.mtt.miniqb.base.ui.menu;

import android.content.Context;

/**
 * The page of an archive when the extract page is switched off: it offers the browser package.
 */
public class NewInstallMenu extends FileReaderMenu {

    public NewInstallMenu(Context context) {
        super(context);
    }
}
