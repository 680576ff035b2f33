/*
 * Copies a string to the system clipboard: setText looks up the clipboard service from the given
 * context and replaces its primary clip with plain text.
 */
package com.tencent.mtt.external.reader.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts text on the system clipboard.
 */
public class ClipboardManagerAdapter {

    public static void setText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
