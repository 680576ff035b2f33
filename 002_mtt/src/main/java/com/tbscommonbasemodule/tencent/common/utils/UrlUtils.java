package com.tbscommonbasemodule.tencent.common.utils;

import android.net.Uri;
import android.util.Patterns;

import java.util.Locale;

/**
 * Addresses: their host, and whether typed text is one.
 */
public class UrlUtils {

    /** The host of url, or null. */
    public static String getHost(String url) {
        return url == null ? null : Uri.parse(url).getHost();
    }

    /**
     * Whether text is an address: a URL with a scheme ("http://...", "about:..."), or a host
     * name or IP address with any port and path ("example.com", "127.0.0.1:8000/a.html").
     */
    public static boolean isUrl(String text) {
        return text != null && (hasScheme(text) || Patterns.WEB_URL.matcher(text).matches());
    }

    /** The address text names, with "http://" where it has no scheme. */
    public static String toUrl(String text) {
        return hasScheme(text) ? text : "http://" + text;
    }

    private static boolean hasScheme(String text) {
        return text.matches("(?i)[a-z][a-z0-9+.-]*://\\S+") || text.toLowerCase(Locale.ROOT).startsWith("about:");
    }
}
