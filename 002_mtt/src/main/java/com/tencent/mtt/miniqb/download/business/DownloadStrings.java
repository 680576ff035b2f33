package com.tencent.mtt.miniqb.download.business;

/**
 * The ids that the mid page's download prompt hands to DownloadManager.showDownloadDialog and
 * reports. Each is its own name, which a setting can map to the value (DownloadManager.getStatKey).
 */
public class DownloadStrings {

    public static final String NEGATIVE_TEXT = "NEGATIVE_TEXT";
    public static final String POSITIVE_TEXT = "POSITIVE_TEXT";
    public static final String CHECKBOX_TEXT = "CHECKBOX_TEXT";
    public static final String STAT_ID = "STAT_ID";
}
