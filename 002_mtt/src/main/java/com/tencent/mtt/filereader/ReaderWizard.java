package com.tencent.mtt.filereader;

import android.content.Context;
import android.os.Build;

import com.tencent.mtt.engine.ReaderEngine;

/**
 * Whether the document engine can show a file here: on this platform and of this extension.
 */
public class ReaderWizard {

    /** The engine runs from Android 5.0 (API 21), the app's lowest. */
    public static boolean isSupportCurrentPlatform(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isSupportExt(String ext) {
        return ReaderEngine.canOpen(ext);
    }
}
