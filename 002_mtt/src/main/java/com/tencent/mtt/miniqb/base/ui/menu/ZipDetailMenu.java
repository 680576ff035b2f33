package com.tencent.mtt.miniqb.base.ui.menu;

import android.content.Context;

/**
 * The detail page of an archive: its name and size, and the browser package's date and version.
 */
public class ZipDetailMenu extends FileExtractFailedMenu {

    public ZipDetailMenu(Context context, String path) {
        super(context, path);
    }
}
