package com.tencent.mtt.miniqb.collect;

import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

/**
 * Collects the mid page's statistics: each record goes to the log, which stands for the
 * statistics upload.
 */
public class StatCollector {

    /** A page the mid page switched to. */
    public static final int TYPE_PAGE = 1;

    private static final StatCollector INSTANCE = new StatCollector();

    public static StatCollector getInstance() {
        return INSTANCE;
    }

    public void record(String value, int type) {
        LogUtils.log("StatCollector", "type " + type + ": " + value);
    }
}
