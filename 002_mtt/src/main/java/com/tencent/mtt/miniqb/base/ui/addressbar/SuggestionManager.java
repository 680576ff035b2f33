package com.tencent.mtt.miniqb.base.ui.addressbar;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The pages visited in the mid page, newest first, offered when typed text matches their address
 * or title.
 */
public class SuggestionManager {

    private static final SuggestionManager INSTANCE = new SuggestionManager();

    private final ArrayList<SuggestionItem> visited = new ArrayList<>();

    public static SuggestionManager getInstance() {
        return INSTANCE;
    }

    /** A page has loaded: it moves to the front of the visited pages. */
    public void add(String url, String title) {
        for (int i = visited.size() - 1; i >= 0; i--) {
            if (visited.get(i).url.equals(url)) {
                visited.remove(i);
            }
        }
        visited.add(0, new SuggestionItem(SuggestionItem.TYPE_HISTORY, url, title));
    }

    /** The visited pages of type whose address or title holds text, ignoring case. */
    public ArrayList<SuggestionItem> getSuggestions(String text, int type) {
        ArrayList<SuggestionItem> found = new ArrayList<>();
        String key = text == null ? "" : text.toLowerCase(Locale.ROOT);
        for (SuggestionItem item : visited) {
            if (item.type == type && !key.isEmpty() && (item.url.toLowerCase(Locale.ROOT).contains(key)
                    || !TextUtils.isEmpty(item.title) && item.title.toLowerCase(Locale.ROOT).contains(key))) {
                found.add(item);
            }
        }
        return found;
    }
}
