package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.miniqb.utils.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Values keyed by id, kept in the private preferences file "tbs_config": a list is stored under
 * "list_" and its id, comma separated; other values are strings under their own names.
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

    /** Whether the browser package is to be installed afresh even where it is on the device. */
    public boolean isQbPreferred() {
        return Boolean.parseBoolean(preferences().getString("qb_preferred", "false"));
    }

    /** The address that a search for text appends the encoded text to. */
    public String getSearchUrl() {
        return preferences().getString("search_url", UiUtils.searchUrl);
    }

    /** The addresses whose pages show the bubble as they open, or null. */
    public ArrayList<String> getBubbleUrls() {
        String list = preferences().getString("bubble_urls", null);
        return list == null ? null : new ArrayList<>(Arrays.asList(list.split(",")));
    }

    private SharedPreferences preferences() {
        return MiniQbApp.appContext.getSharedPreferences("tbs_config", Context.MODE_PRIVATE);
    }
}
