package com.tencent.mtt.miniqb.base.ui.bubble;

import com.tencent.mtt.miniqb.base.ConfigManager;

import java.util.List;

/**
 * The bubble's texts, and the pages that show it as they open.
 */
public class BubbleHelper {

    public static final String MESSAGE_NORMAL = "在浏览器中阅读，体验更好";
    public static final String MESSAGE_PREMIUM = "升级浏览器，阅读更流畅";

    /** Whether url starts with one of the addresses that the settings list for the bubble. */
    public static boolean isSpecialUrl(String url) {
        List<String> urls = ConfigManager.getInstance().getBubbleUrls();
        if (urls != null && url != null) {
            for (String prefix : urls) {
                if (!prefix.isEmpty() && url.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }
}
