package com.tencent.mtt.filereader;

import android.content.Context;

/**
 * The top-right menu of an archive: the same items, told apart by its type for the reader's stats.
 */
public class ExtendedMenu extends PopupMenu {

    public ExtendedMenu(Context context) {
        super(context);
    }
}
