package com.tencent.mtt.miniqb.base.ui.addressbar;

/**
 * What a page's address bar shows: its address while it loads, its title once it has loaded.
 */
public class PageState {

    public static final int TYPE_LOADING = 0;
    public static final int TYPE_LOADED = 1;

    public int type = TYPE_LOADING;
}
