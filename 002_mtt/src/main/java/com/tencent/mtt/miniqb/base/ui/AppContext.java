package com.tencent.mtt.miniqb.base.ui;

/**
 * The state that the library's screens share: day or night mode.
 */
public class AppContext {

    private static final AppContext INSTANCE = new AppContext();

    private boolean dayMode = true;

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public boolean isDayMode() {
        return dayMode;
    }
}
