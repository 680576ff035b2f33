package com.tencent.mtt.miniqb.base.ui.menu;

import android.content.Context;

/**
 * The page of an archive that the reader cannot extract: the archive's name and size, and the
 * browser package that extracts it with its date and version.
 */
public class FileExtractFailedMenu extends FileReaderMenu {

    protected final String path;

    public FileExtractFailedMenu(Context context, String path) {
        super(context);
        this.path = path;
    }
}
