package com.tencent.mtt.miniqb.download.business;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tbscommonbasemodule.tencent.common.http.Apn;
import com.tbscommonbasemodule.tencent.framework.task.listener.TaskListener;
import com.tencent.mtt.miniqb.base.ConfigManager;
import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.basemodule.stat.StatManager;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.MiniAlertDialog;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.utils.Logger;
import com.tencent.mtt.miniqb.download.business.core.DownloadClickHandler;
import com.tencent.mtt.miniqb.download.business.core.DownloadListener;
import com.tencent.mtt.miniqb.download.business.core.DownloadTaskListener;
import com.tencent.mtt.miniqb.download.business.install.InstallManager;
import com.tencent.mtt.miniqb.download.engine.service.QbScheduler;
import com.tencent.mtt.miniqb.download.engine.task.model.impl.file.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Downloads the browser package over HTTP on QbScheduler's threads, with the progress shown in the
 * download dialog (a MiniAlertDialog) when there is one. A finished download goes to InstallManager,
 * which asks the platform's installer to install it. Listeners hear everything on the main thread.
 */
public class DownloadManager {

    /** Ids of the browser package's address and file name: a setting gives each (getStatKey). */
    public static final String QB_URL_ID = "BMSY1112";
    public static final String QB_NAME_ID = "BMSY1113";
    private static final String TAG = "DownloadManager";

    private static DownloadManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<DownloadTask> tasks = new CopyOnWriteArrayList<>();
    private final Set<DownloadListener> downloadListeners = new CopyOnWriteArraySet<>();
    private final Set<TaskListener> taskListeners = new CopyOnWriteArraySet<>();
    private final Set<MiniAlertDialog> pendingDialogs = new CopyOnWriteArraySet<>();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * The value for an id: the setting stored under the id (ConfigManager.getValue), else the id
     * itself.
     */
    public String getStatKey(String id) {
        String value = ConfigManager.getInstance().getValue(id);
        return value != null ? value : id;
    }

    public String resolveKey(String id) {
        return getStatKey(id);
    }

    /** Reports the stat under id, resolved through getStatKey; an empty id reports nothing. */
    public void reportStat(String id) {
        if (!TextUtils.isEmpty(id)) {
            StatManager.getInstance().report(getStatKey(id));
        }
    }

    /** Whether a download can start now: the device is online. */
    public boolean isAvailable() {
        return Apn.isNetworkConnected();
    }

    public boolean isDownloading() {
        for (DownloadTask task : tasks) {
            if (task.status == DownloadTask.RUNNING) {
                return true;
            }
        }
        return false;
    }

    /** Whether the browser package's file is downloaded in full. */
    public boolean hasDownloaded() {
        return getQbFile().exists();
    }

    public File getQbFile() {
        return new File(downloadDir(), getStatKey(QB_NAME_ID));
    }

    public List<DownloadTask> getTasks() {
        return tasks;
    }

    public void addListener(TaskListener listener) {
        taskListeners.add(listener);
    }

    public void addListener(DownloadListener listener) {
        downloadListeners.add(listener);
    }

    public void removeListener(TaskListener listener) {
        taskListeners.remove(listener);
    }

    public void removeListener(DownloadListener listener) {
        downloadListeners.remove(listener);
    }

    public void removeListener(DownloadTaskListener listener) {
        InstallManager.getInstance().removeListener(listener);
    }

    public void setInstallListener(DownloadTaskListener listener) {
        InstallManager.getInstance().addListener(listener);
    }

    /** Downloads url to the file name, showing the progress in a download dialog titled title. */
    public void startDownload(Context context, String url, String name, String title, DownloadListener listener, Bundle extra) {
        if (listener != null) {
            addListener(listener);
        }
        start(context, url, name, progressDialog(context, title), extra, null);
    }

    /** Downloads the browser package in the background, without a dialog. */
    public void startQbDownload() {
        start(MiniQbApp.appContext, getStatKey(QB_URL_ID), getStatKey(QB_NAME_ID), null, null, null);
    }

    /** Installs the browser package, downloading it first when it is not downloaded yet. */
    public void installQb(Context context, String installStat, String title, Bundle extra) {
        InstallManager.getInstance().startInstall(context, installStat, null, title, null, null, extra);
    }

    /**
     * The dialog that offers the browser package: title, content, the banner icon, and buttonText on
     * its download button, plus a "取消" button when cancelable. The download button reports
     * clickStat, tells clickHandler and downloads the package with the progress in this dialog (or
     * installs it at once when it is downloaded); "取消" reports cancelStat. target is the download's
     * address (a String, else the package's), an Intent to start once installed, or the InstallClient
     * that owns the dialog. installListener hears the install. background and showNotification are
     * not read: the progress is always in this dialog.
     */
    public MiniAlertDialog showDownloadDialog(final Context context, String title, String content, String buttonText,
            Drawable icon, boolean cancelable, boolean background, final String clickStat, final String cancelStat,
            final String installStat, final Bundle extra, final Object target, DownloadTaskListener installListener,
            boolean showNotification, final DownloadClickHandler clickHandler) {
        if (installListener != null) {
            setInstallListener(installListener);
        }
        final MiniAlertDialog dialog = new MiniAlertDialog(context, title, buttonText, cancelable ? "取消" : null);
        if (icon != null) {
            ImageView banner = new ImageView(context);
            banner.setImageDrawable(icon);
            dialog.addContentView(banner);
        }
        if (!TextUtils.isEmpty(content)) {
            dialog.addMessage(content, true);
        }
        dialog.setButtonClickListener(v -> {
            pendingDialogs.remove(dialog);
            if (v.getId() != 100) {
                reportStat(cancelStat);
                return;
            }
            reportStat(clickStat);
            if (clickHandler != null) {
                clickHandler.onClick();
            }
            dialog.dismissOnClick = false;
            v.setEnabled(false);
            downloadQb(context, dialog, target instanceof String ? (String) target : getStatKey(QB_URL_ID), extra, target, installStat);
        });
        pendingDialogs.add(dialog);
        dialog.show();
        return dialog;
    }

    /** Closes the download dialogs that still wait for the user's choice. */
    public void cancelPending() {
        for (MiniAlertDialog dialog : pendingDialogs) {
            dialog.dismiss();
        }
        pendingDialogs.clear();
    }

    /** Installs the browser package when downloaded, else downloads it from url and then installs it. */
    public void downloadQb(Context context, MiniAlertDialog dialog, String url, Bundle extra, Object target, String installStat) {
        if (hasDownloaded()) {
            if (dialog != null) {
                dialog.dismiss();
            }
            reportStat(installStat);
            InstallManager.getInstance().install(context, getQbFile(), target);
        } else {
            start(context, url, getStatKey(QB_NAME_ID), dialog, extra, target).installStat = installStat;
        }
    }

    /** A download dialog with a "关闭" button that closes it while the download goes on. */
    public MiniAlertDialog progressDialog(Context context, String title) {
        return new MiniAlertDialog(context, title != null ? title : "正在下载", null, "关闭");
    }

    /** Stops the running downloads at their next read (QbScheduler.release). */
    public void pauseAll() {
        for (DownloadTask task : tasks) {
            if (task.status == DownloadTask.RUNNING) {
                task.pauseRequested = true;
            }
        }
    }

    /** Starts the paused downloads again, from the beginning. */
    public void resumeAll() {
        for (DownloadTask task : tasks) {
            if (task.status == DownloadTask.PAUSED) {
                task.pauseRequested = false;
                task.status = DownloadTask.RUNNING;
                for (DownloadListener listener : downloadListeners) {
                    listener.onDownloadResume(task.fore, task.progress);
                }
                for (TaskListener listener : taskListeners) {
                    listener.onTaskResumed(task);
                }
                QbScheduler.getInstance(task.context).execute(() -> download(task));
            }
        }
    }

    private File downloadDir() {
        return FileUtils.createDir(FileUtils.getDefaultDir(MiniQbApp.appContext), "download");
    }

    private DownloadTask start(Context context, String url, String name, MiniAlertDialog dialog, Bundle extra, Object target) {
        final DownloadTask task = new DownloadTask(url, downloadDir().getPath(), name);
        task.context = context;
        task.extra = extra;
        task.target = target;
        task.dialog = dialog;
        task.fore = dialog != null;
        if (dialog != null) {
            task.progressLine = dialog.addMessage(task.getStateText(), true);
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
        tasks.add(task);
        for (TaskListener listener : taskListeners) {
            listener.onTaskAdded(task);
        }
        QbScheduler.getInstance(context).execute(() -> download(task));
        return task;
    }

    /** Runs on a scheduler thread; each step is told on the main thread. */
    private void download(final DownloadTask task) {
        mainHandler.post(() -> {
            for (DownloadListener listener : downloadListeners) {
                listener.onDownloadStart(task.fore);
            }
        });
        File part = new File(task.getDirectory(), task.getFileName() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            int told = task.progress;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16384];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    if (task.pauseRequested) {
                        mainHandler.post(() -> {
                            task.status = DownloadTask.PAUSED;
                            onPaused(task);
                        });
                        return;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != told) {
                        told = percent;
                        mainHandler.post(() -> {
                            task.progress = percent;
                            onProgress(task);
                        });
                    }
                }
            }
            if (!part.renameTo(task.getFile())) {
                throw new IOException("cannot write " + task.getFile());
            }
            mainHandler.post(() -> {
                task.progress = 100;
                task.status = DownloadTask.COMPLETED;
                onCompleted(task);
            });
        } catch (IOException e) {
            Logger.log(TAG, "download of " + task.url + " failed: " + e);
            mainHandler.post(() -> {
                task.error = e.getMessage();
                task.status = DownloadTask.FAILED;
                onFailed(task);
            });
        }
    }

    private void onProgress(DownloadTask task) {
        showState(task);
        for (DownloadListener listener : downloadListeners) {
            listener.onDownloadProgress(task.fore, task.progress);
        }
        for (TaskListener listener : taskListeners) {
            listener.onTaskUpdate(task);
        }
    }

    private void onPaused(DownloadTask task) {
        showState(task);
        for (DownloadListener listener : downloadListeners) {
            listener.onDownloadPause(task.fore, task.progress);
        }
        for (TaskListener listener : taskListeners) {
            listener.onTaskPaused(task);
        }
    }

    /** The error stays in the dialog until the user closes it. */
    private void onFailed(DownloadTask task) {
        showState(task);
        for (DownloadListener listener : downloadListeners) {
            listener.onDownloadFailed(task.fore, task.extra);
        }
        for (TaskListener listener : taskListeners) {
            listener.onTaskComplete(task);
        }
    }

    private void onCompleted(DownloadTask task) {
        boolean fore = task.fore;
        if (task.dialog != null) {
            task.dialog.dismiss();
        }
        for (DownloadListener listener : downloadListeners) {
            listener.onDownloadSucess(fore, task.getFile().getPath(), task.extra);
        }
        for (TaskListener listener : taskListeners) {
            listener.onTaskComplete(task);
        }
        reportStat(task.installStat);
        InstallManager.getInstance().install(task.context, task.getFile(), task.target);
    }

    private static void showState(DownloadTask task) {
        if (task.progressLine != null) {
            task.progressLine.setText(task.getStateText());
        }
    }
}
