package com.tencent.mtt.miniqb.base.ui.addressbar;

/**
 * A page offered while the user types in the address bar.
 */
public class SuggestionItem {

    /** A page visited in the mid page. */
    public static final int TYPE_HISTORY = 0;

    public final int type;
    public final String url;
    public final String title;

    public SuggestionItem(int type, String url, String title) {
        this.type = type;
        this.url = url;
        this.title = title;
    }
}
