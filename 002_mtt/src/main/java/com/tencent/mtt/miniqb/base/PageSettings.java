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

    /** Whether the reader may download the browser package in the background. */
    public boolean isSilentDownloadEnabled() {
        return preferences.getBoolean("key_silent_download", false);
    }

    /** Whether the browser package supports the reader's new hand-over of files. */
    public boolean isNewQbSupported() {
        return preferences.getBoolean("key_new_qb_supported", false);
    }

    /** Whether the mid page resumes paused downloads when it opens. */
    public boolean isAutoResumeEnabled() {
        return preferences.getBoolean("key_auto_resume", false);
    }

    /** Whether the mid page opens behind its logo splash. */
    public boolean shouldShowSplash() {
        return preferences.getBoolean("key_show_splash", false);
    }

    /** Whether the mid page shows its install-tips strip. */
    public boolean isInstallTipsEnabled() {
        return preferences.getBoolean("key_install_tips", false);
    }

    /** Whether a finished download of the browser package shows the install-block dialog. */
    public boolean shouldShowInstallBlock() {
        return preferences.getBoolean("key_install_block", false);
    }

    /** The address of the reader's feedback page. */
    public String getFeedbackUrl() {
        return preferences.getString("key_feedback_url", "http://feedback.example/mobilefb/feedback?from=file");
    }

    /** Whether back at the second page of a mid page opened from position id goes back. */
    public boolean isFeatureEnabled(String positionId) {
        return preferences.getBoolean("key_back_enabled_" + positionId, false);
    }
}
