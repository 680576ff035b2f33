package com.tencent.mtt.filereader;

import com.tencent.mtt.miniqb.base.MiniQbApp;

/**
 * Channel ids keyed by source and button: the id-keyed values of the settings (ConfigManager);
 * none are stored by default.
 */
public class ChannelIdTable {

    public static String get(String key) {
        return MiniQbApp.getConfigValue(key);
    }
}
