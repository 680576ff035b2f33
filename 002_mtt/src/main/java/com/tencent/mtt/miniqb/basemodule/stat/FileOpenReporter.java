package com.tencent.mtt.miniqb.basemodule.stat;

import com.tencent.mtt.miniqb.basemodule.utils.Logger;

import java.util.List;

/**
 * Reports each file the reader opens (path, format, size, page, result); the report goes to the
 * log.
 */
public class FileOpenReporter {

    public void report(String path, List<String> fields) {
        Logger.log("FileOpenReporter", "file_open " + String.join(",", fields));
    }
}
