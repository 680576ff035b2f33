package com.tencent.mtt.miniqb.base.ui.favor.store;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The favourites that the mid page has loaded, by address; they are dropped when it closes.
 */
public class FavorManager {

    private static final FavorManager INSTANCE = new FavorManager();

    private final Map<String, String> favorites = new LinkedHashMap<>();

    public static FavorManager getInstance() {
        return INSTANCE;
    }

    public void clear() {
        favorites.clear();
    }
}
