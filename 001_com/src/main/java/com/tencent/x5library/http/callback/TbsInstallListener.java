package com.tencent.x5library.http.callback;

/**
 * Declares four callbacks: download and install completion with an error code, progress, and an
 * error with a message.
 */
public interface TbsInstallListener {
    void onDownloadFinish(int errorCode);

    void onInstallFinish(int errorCode);

    void onProgress(int progress, int totalSize);

    void onError(int errorCode, String errorMsg);
}
