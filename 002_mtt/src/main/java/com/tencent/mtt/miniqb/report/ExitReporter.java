package com.tencent.mtt.miniqb.report;

import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

import java.util.Map;

/**
 * Reports how a screen was left: each report goes to the log, which stands for the report upload.
 */
public class ExitReporter {

    public static void report(int code, Map<String, String> extra) {
        LogUtils.log("ExitReporter", "exit " + code + (extra == null ? "" : " " + extra));
    }
}
