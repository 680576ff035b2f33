/*
 * Declares one public array whose rows are pairs: index 0 is a lower-case extension with its dot,
 * and index 1 is its MIME type.
 */
package com.tencent.mtt.filereader;

/**
 * The reader's own MIME types of document extensions (with their leading dot), consulted before
 * the platform's map.
 */
public class MimeTable {

    /**
     * The text-like extensions .txt, .log, .ini and .lrc share text/plain, so a lookup from type
     * back to extension is ambiguous. Keys carry the dot, so "pdf" matches no row.
     */
    public static final String[][] EXT_TO_MIME = {
            {".doc", "application/msword"},
            {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {".xls", "application/vnd.ms-excel"},
            {".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {".ppt", "application/vnd.ms-powerpoint"},
            {".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {".pdf", "application/pdf"},
            {".txt", "text/plain"},
            {".log", "text/plain"},
            {".ini", "text/plain"},
            {".lrc", "text/plain"},
            {".epub", "application/epub+zip"},
            {".zip", "application/zip"},
            {".rar", "application/x-rar-compressed"},
            {".7z", "application/x-7z-compressed"},
            {".tar", "application/x-tar"},
            {".mp3", "audio/mpeg"}};
}
