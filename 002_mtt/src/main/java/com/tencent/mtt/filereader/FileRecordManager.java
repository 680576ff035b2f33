/*
 * Keeps the list of opened paths with their open times, newest first. record reads both stored
 * arrays and builds new ones that start with the given path and the current time. It then copies
 * every other old entry in order and writes both arrays back in one edit. A parse failure is only
 * printed, and the stored record is left unchanged.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.miniqb.base.MiniQbApp;

import org.json.JSONArray;

/**
 * The reader's recent-files record, in the private preferences file "reader_read_record":
 * "ReadRecord_PATHS" and "ReadRecord_TIMES" hold JSON arrays of the paths opened and their times
 * (milliseconds), the newest first, each path once.
 */
public class FileRecordManager {

    private static final FileRecordManager INSTANCE = new FileRecordManager();

    public static FileRecordManager get() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        return MiniQbApp.appContext.getSharedPreferences("reader_read_record", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public void record(String path) {
        try {
            JSONArray paths = new JSONArray(getString("ReadRecord_PATHS", "[]"));
            JSONArray times = new JSONArray(getString("ReadRecord_TIMES", "[]"));
            JSONArray newPaths = new JSONArray().put(path);
            JSONArray newTimes = new JSONArray().put(Long.toString(System.currentTimeMillis()));
            // For example, stored [a, b] followed by record(b) gives [b, a], and b's older time is
            // dropped. Times are paired with paths by index, so a shorter times array yields empty
            // strings.
            for (int i = 0; i < paths.length(); i++) {
                if (!path.equals(paths.getString(i))) {
                    newPaths.put(paths.getString(i));
                    newTimes.put(times.optString(i));
                }
            }
            preferences().edit().putString("ReadRecord_PATHS", newPaths.toString())
                    .putString("ReadRecord_TIMES", newTimes.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
