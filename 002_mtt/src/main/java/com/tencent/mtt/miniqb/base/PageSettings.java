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

    /** The address of the reader's feedback page. */
    public String getFeedbackUrl() {
        return preferences.getString("key_feedback_url", "http://feedback.example/mobilefb/feedback?from=file");
    }
}
