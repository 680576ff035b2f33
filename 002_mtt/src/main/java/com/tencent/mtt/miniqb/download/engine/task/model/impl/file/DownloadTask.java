package com.tencent.mtt.miniqb.download.engine.task.model.impl.file;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.tbscommonbasemodule.tencent.framework.task.listener.TaskEvent;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.MiniAlertDialog;

import java.io.File;

/**
 * One file download of DownloadManager: its address, where the file goes, how far it has come, and
 * the download dialog that shows it (null when it runs without one).
 */
public class DownloadTask implements TaskEvent {

    public static final int RUNNING = 0;
    public static final int PAUSED = 1;
    public static final int COMPLETED = 2;
    public static final int FAILED = 3;

    public final String url;
    private final String directory;
    private final String fileName;
    public volatile int status = RUNNING;
    public volatile int progress;
    /** Set to stop the download at its next read; it then ends as PAUSED. */
    public volatile boolean pauseRequested;
    public String error;
    /** Whether the download shows its progress in a download dialog. */
    public boolean fore;
    public Context context;
    public Bundle extra;
    /** What the install hands on: an Intent to start once installed, or the InstallClient. */
    public Object target;
    /** Reported when the downloaded package goes to the installer. */
    public String installStat;
    public MiniAlertDialog dialog;
    public TextView progressLine;

    public DownloadTask(String url, String directory, String fileName) {
        this.url = url;
        this.directory = directory;
        this.fileName = fileName;
    }

    public String getDirectory() {
        return directory;
    }

    public String getFileName() {
        return fileName;
    }

    public File getFile() {
        return new File(directory, fileName);
    }

    public boolean isCompleted() {
        return status == COMPLETED;
    }

    /** The state as the download dialog and the prompt show it. */
    public String getStateText() {
        switch (status) {
            case COMPLETED:
                return "下载完成";
            case FAILED:
                return "下载失败：" + error;
            case PAUSED:
                return "已暂停 " + progress + "%";
            default:
                return "正在下载 " + progress + "%";
        }
    }
}
