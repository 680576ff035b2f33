package com.tencent.mtt.filereader;

/**
 * The extensions that the reader names as its formats.
 */
public class ReaderConstants {

    public static final String[] SUPPORTED_EXTS = {"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt",
            "epub", "chm", "ini", "log", "bat", "php", "js", "lrc"};
}
