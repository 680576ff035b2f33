package com.tencent.mtt.filereader;

import com.tencent.mtt.miniqb.basemodule.utils.Logger;

/**
 * Stat keys per file type: a key's prefix followed by the extension, and the count of files opened
 * in another app, handed to the log.
 */
public class FileTypeStat {

    private static final FileTypeStat INSTANCE = new FileTypeStat();

    public static FileTypeStat getInstance() {
        return INSTANCE;
    }

    /** For example "BMLLD44_" and "pdf" give "BMLLD44_pdf". */
    public String statKey(String prefix, String ext) {
        return prefix + (ext == null ? "" : ext.toLowerCase());
    }

    public void recordOpen(String ext) {
        Logger.log("FileTypeStat", "open_by_other " + ext);
    }
}
