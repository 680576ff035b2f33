package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The mid page's states (day or night, images, full screen), kept in the private preferences file
 * "miniqb_prefs". A value put is read back at once and written to the file by save.
 */
public class PrefsManager {

    private static PrefsManager instance;

    private final Context context;
    private final Map<String, Boolean> values = new HashMap<>();

    private PrefsManager(Context context) {
        this.context = context;
    }

    /** The states of the library's current context. */
    public static synchronized PrefsManager getInstance() {
        if (instance == null || instance.context != MiniQbApp.appContext) {
            instance = new PrefsManager(MiniQbApp.appContext);
        }
        return instance;
    }

    public void put(String key, boolean value) {
        values.put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Boolean value = values.get(key);
        return value != null ? value : preferences().getBoolean(key, defaultValue);
    }

    /** Writes the values put since the last save. */
    public void save() {
        SharedPreferences.Editor editor = preferences().edit();
        for (Map.Entry<String, Boolean> entry : values.entrySet()) {
            editor.putBoolean(entry.getKey(), entry.getValue());
        }
        editor.commit();
        values.clear();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("miniqb_prefs", Context.MODE_PRIVATE);
    }
}
