package com.tencent.x5library.http.callback;

/**
 * Adds per-chunk progress: bytes received so far and the total, 0 when unknown.
 */
public interface ProgressCallback<T> extends BaseCallback<T>{
    void onProgress(int progress, int total);
}
