package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The library's files: the app's own directories and small file helpers.
 */
public class FileUtils {

    /** The part of a path after its last '/'. */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The app's external files directory where one is mounted, else its internal one. */
    public static File getDefaultDir(Context context) {
        File dir = canUseExternalDir(context) ? context.getExternalFilesDir(null) : null;
        return dir != null ? dir : context.getFilesDir();
    }

    /** The app's cache directory, or the named directory in it. */
    public static File getCacheDir(Context context, String name) {
        return name == null ? context.getCacheDir() : createDir(context.getCacheDir(), name);
    }

    /** The directory name in parent, made when it is missing; null when it cannot be made. */
    public static File createDir(File parent, String name) {
        File dir = new File(parent, name);
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    public static boolean canUseExternalDir(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** A stream to file, made with its parent directories; null when it cannot be opened. */
    public static FileOutputStream openOutputStream(File file, boolean append) {
        try {
            file.getParentFile().mkdirs();
            return new FileOutputStream(file, append);
        } catch (IOException e) {
            return null;
        }
    }
}
