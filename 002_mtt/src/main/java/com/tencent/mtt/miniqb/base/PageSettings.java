package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The screens' settings, kept in the private preferences file "tbs_page_settings". Each getter
 * returns its default when the key was never written.
 */
public class PageSettings {

    private final SharedPreferences preferences;

    private PageSettings(Context context) {
        preferences = context.getSharedPreferences("tbs_page_settings", Context.MODE_PRIVATE);
    }

    public static PageSettings getInstance(Context context) {
        return new PageSettings(context);
    }

    /** How many screen heights a page must exceed before the bubble shows. */
    public float getHeightThreshold() {
        return preferences.getFloat("key_height_threshold", 1.5f);
    }

    public static PageSettings getInstance() {
        return getInstance(MiniQbApp.appContext);
    }

    /** Whether the downloads that were running resume when the mid page opens. */
    public boolean isAutoResumeEnabled() {
        return preferences.getBoolean("key_auto_resume", false);
    }

    /** Whether the mid page opens behind its logo splash. */
    public boolean shouldShowSplash() {
        return preferences.getBoolean("key_show_splash", false);
    }

    /** Whether the mid page has the browser package's install-tips strip. */
    public boolean isInstallTipsEnabled() {
        return preferences.getBoolean("key_install_tips", false);
    }

    /** Whether the install dialog may follow a finished download of the browser package. */
    public boolean shouldShowInstallBlock() {
        return preferences.getBoolean("key_install_block", true);
    }

    /** Whether back at the second page of a mid page opened from position id goes back. */
    public boolean isFeatureEnabled(String positionId) {
        return preferences.getBoolean("key_back_enabled_" + positionId, false);
    }
}
