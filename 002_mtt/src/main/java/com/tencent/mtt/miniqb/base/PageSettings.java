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

    /** The settings of the library's context. */
    public static PageSettings getInstance() {
        return getInstance(MiniQbApp.appContext);
    }

    /** The reader menu's built-in items (id bits) that the host chose before; 0 for none. */
    public int getPreMenuShowFlag() {
        return preferences.getInt("key_pre_menu_show_flag", 0);
    }

    public boolean isFileReaderMenuScrollStyleV202008Enable() {
        return preferences.getBoolean("key_reader_menu_scroll_style", false);
    }

    public int getScrollMenuType() {
        return preferences.getInt("key_scroll_menu_type", 0);
    }

    /** Whether the reader plays mp3 files itself. */
    public boolean isMp3Enabled() {
        return preferences.getBoolean("key_reader_mp3", true);
    }

    public boolean isBannerEnabled() {
        return preferences.getBoolean("key_reader_banner", false);
    }

    public boolean isArchiveEnabled() {
        return preferences.getBoolean("key_reader_archive", true);
    }

    /** Whether archives get the extract page (else the install page). */
    public boolean isZipMenuEnabled() {
        return preferences.getBoolean("key_reader_zip_menu", true);
    }

    public boolean isUpgradeViewEnabled() {
        return preferences.getBoolean("key_reader_upgrade_view", false);
    }

    public boolean isXlsxEditSupported() {
        return preferences.getBoolean("key_reader_xlsx_edit", false);
    }

    public boolean isFormatReaderEnabled() {
        return preferences.getBoolean("key_reader_format_reader", false);
    }

    public boolean isPptReaderEnabled() {
        return preferences.getBoolean("key_reader_ppt_reader", false);
    }

    public boolean isTxtReaderEnabled() {
        return preferences.getBoolean("key_reader_txt_reader", false);
    }

    public boolean canShowLoading() {
        return preferences.getBoolean("key_reader_show_loading", false);
    }

    public boolean isToolbarEnabled() {
        return preferences.getBoolean("key_reader_toolbar", false);
    }

    public boolean isUgEnabled() {
        return preferences.getBoolean("key_reader_ug", false);
    }

    public boolean isImageLongClickEnabled() {
        return preferences.getBoolean("key_reader_image_long_click", false);
    }

    public boolean isReportEnabled() {
        return preferences.getBoolean("key_reader_report", false);
    }

    public int getLongClickUgPosition() {
        return preferences.getInt("key_long_click_ug_position", 0);
    }

    public int getUgLongClickPosition() {
        return preferences.getInt("key_long_click_ug_position", 0);
    }

    public int getUgClickPosition() {
        return preferences.getInt("key_click_ug_position", 0);
    }

    public int getFileReaderVersionType() {
        return preferences.getInt("key_reader_version_type", 0);
    }

    public boolean isShowUGClickAndClickEnable() {
        return preferences.getBoolean("key_click_and_click_ug", false);
    }

    public int getRadiusInClickAndClickDP() {
        return preferences.getInt("key_click_and_click_radius_dp", 0);
    }

    public int getTimeGapInClickAndClickSecond() {
        return preferences.getInt("key_click_and_click_gap_s", 0);
    }

    public boolean isOldUgStyle() {
        return preferences.getBoolean("key_old_ug_style", false);
    }

    public boolean isMenuEnabled() {
        return preferences.getBoolean("key_reader_menu", true);
    }

    /** Whether the reader handles edit action type (0 tap, 1 double tap, 2 long press, 3 click, 4 zoom). */
    public boolean isSupportEditAction(int actionType) {
        return preferences.getBoolean("key_edit_action_" + actionType, false);
    }

    /** The browser package's info (JSON with "downurl"), fetched by the reader. */
    public String getQbApkInfoUrl() {
        return preferences.getString("key_qb_apk_info_url", "https://appchannel.example/package?app=browser");
    }

    /** The host's upsell info ("...tbsug_version=N"); empty when the host gives none. */
    public String getUgInfo() {
        return preferences.getString("key_ug_info", "");
    }
}
