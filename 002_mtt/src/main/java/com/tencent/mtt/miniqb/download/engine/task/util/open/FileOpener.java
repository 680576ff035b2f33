/*
 * Opens a downloaded file by guessing its MIME type from the name's extension and starting a view
 * intent for it; when no app takes the intent, it only writes a log line.
 */
package com.tencent.mtt.miniqb.download.engine.task.util.open;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.basemodule.utils.Logger;

import java.io.File;

/**
 * Opens a downloaded file in the app that the device has for its type.
 */
public class FileOpener {

    public static void openFile(File file, Context context) {
        String name = file.getName();
        // The extension is the text after the last dot, lowercased, so "Report.PDF" looks up
        // "pdf"; a name with no dot gives lastIndexOf -1, and the whole name is looked up.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A new task is needed because the context passed in need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An unknown extension gives a null type, so any type is offered instead.
        MiniQbApp.setIntentData(context, intent, file, type != null ? type : "*/*");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.log("FileOpener", "no app opens " + file);
        }
    }
}
