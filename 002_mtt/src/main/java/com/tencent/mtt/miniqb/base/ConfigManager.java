package com.tencent.mtt.miniqb.base;

import android.content.Context;

import com.tencent.mtt.miniqb.utils.UiUtils;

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

    /** Whether the browser package is to be installed afresh even where it is on the device. */
    public boolean isQbPreferred() {
        return Boolean.parseBoolean(getValue("qb_preferred"));
    }

    /** The address that a search for text appends the encoded text to. */
    public String getSearchUrl() {
        String url = getValue("search_url");
        return url != null ? url : UiUtils.searchUrl;
    }

    /** The addresses whose pages show the bubble as they open, or null. */
    public ArrayList<String> getBubbleUrls() {
        String list = getValue("bubble_urls");
        return list == null ? null : new ArrayList<>(Arrays.asList(list.split(",")));
    }
}
