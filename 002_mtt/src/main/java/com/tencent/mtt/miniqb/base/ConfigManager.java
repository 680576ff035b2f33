package com.tencent.mtt.miniqb.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Values keyed by id, kept in the private preferences file "tbs_config": a list is stored under
 * "list_" and its id, comma separated.
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /** The list under id, or null when none is stored. */
    public ArrayList<String> getDomainList(int id) {
        String list = MiniQbApp.appContext.getSharedPreferences("tbs_config", Context.MODE_PRIVATE).getString("list_" + id, null);
        return list == null ? null : new ArrayList<>(Arrays.asList(list.split(",")));
    }

    /** The value stored under "value_" and id, or null when none is. */
    public String getValue(String id) {
        return MiniQbApp.appContext.getSharedPreferences("tbs_config", Context.MODE_PRIVATE).getString("value_" + id, null);
    }
}
