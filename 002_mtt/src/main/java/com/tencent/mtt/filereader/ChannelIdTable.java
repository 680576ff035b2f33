package com.tencent.mtt.filereader;

import android.content.Context;

import com.tencent.mtt.miniqb.base.MiniQbApp;

/**
 * Channel ids keyed by source and button, from the settings file "tbs_config" under "channel_"
 * and the key; none are stored by default.
 */
public class ChannelIdTable {

    public static String get(String key) {
        return MiniQbApp.appContext.getSharedPreferences("tbs_config", Context.MODE_PRIVATE).getString("channel_" + key, "");
    }
}
