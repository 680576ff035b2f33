package com.tencent.mtt.filereader;

import com.tencent.mtt.miniqb.basemodule.utils.Logger;

/**
 * The reader's report context: the type of the file in view, handed to the log.
 */
public class ReportHelper {

    private static final ReportHelper INSTANCE = new ReportHelper();

    public static ReportHelper getInstance() {
        return INSTANCE;
    }

    public void setFileType(String ext) {
        Logger.log("ReportHelper", "file_type " + ext);
    }
}
