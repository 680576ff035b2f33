package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.tencent.mtt.miniqb.download.business.core.DownloadListener;

import java.io.File;

/**
 * The chooser's owner: told when it shows, hides or is cancelled, and which app was chosen
 * (justOnce when the choice is not to be remembered).
 */
public interface ShareChooserCallback {
    void onClose();

    void onStartDownload(String url, DownloadListener listener);

    void onCancel();

    void onSend(Intent intent, ResolveInfo resolveInfo, boolean justOnce);

    boolean isDownloading();

    void onStat();

    void onShow();

    void onHide();

    boolean isSingleChoice();

    boolean needsDownload();

    File getSaveDir();
}
