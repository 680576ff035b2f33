package com.tencent.mtt.filereader;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.miniqb.base.MiniQbApp;

/**
 * The app chosen to open each file extension, in the private preferences file
 * "reader_default_apps" keyed by the extension in lower case.
 */
public class DefaultAppStore {

    private static final DefaultAppStore INSTANCE = new DefaultAppStore();

    public static DefaultAppStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        return MiniQbApp.appContext.getSharedPreferences("reader_default_apps", Context.MODE_PRIVATE);
    }

    /** The package remembered for ext, or null. */
    public String getPackage(String ext) {
        return preferences().getString(ext.toLowerCase(), null);
    }

    public void save(String ext, String packageName) {
        preferences().edit().putString(ext.toLowerCase(), packageName).apply();
    }

    public void remove(String ext) {
        preferences().edit().remove(ext.toLowerCase()).apply();
    }
}
