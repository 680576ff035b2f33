package com.tencent.mtt.miniqb.download.business.core;

import android.os.Bundle;

/**
 * Hears the downloads of DownloadManager on the main thread. fore is true for a download that shows
 * its progress in the download dialog; percent is its progress, 0 to 100.
 */
public interface DownloadListener {

    void onDownloadStart(boolean fore);

    void onDownloadProgress(boolean fore, int percent);

    void onDownloadPause(boolean fore, int percent);

    void onDownloadResume(boolean fore, int percent);

    /** extra is the bundle the download was started with. */
    void onDownloadFailed(boolean fore, Bundle extra);

    /** path is the downloaded file's. */
    void onDownloadSucess(boolean fore, String path, Bundle extra);
}
