package com.tencent.mtt.miniqb.download.business;

import android.content.Context;

import com.tencent.mtt.miniqb.basemodule.ui.dialog.MiniAlertDialog;
import com.tencent.mtt.miniqb.download.engine.task.model.impl.file.DownloadTask;

/**
 * The download tasks, each with its file name and state, as they stand when it opens.
 */
public class DownloadPrompt extends MiniAlertDialog {

    public DownloadPrompt(Context context) {
        super(context, "下载任务", null, "关闭");
        for (DownloadTask task : DownloadManager.getInstance().getTasks()) {
            addMessage(task.getFileName() + "  " + task.getStateText(), false);
        }
    }
}
