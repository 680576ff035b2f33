package com.tencent.mtt.filereader;

/**
 * The suffix that user-behaviour keys carry for the toolbar's source: the source id itself.
 */
public class UserBehaviorUtils {

    public static String getChannelSuffix(String sourceId) {
        return sourceId == null ? "" : sourceId;
    }
}
