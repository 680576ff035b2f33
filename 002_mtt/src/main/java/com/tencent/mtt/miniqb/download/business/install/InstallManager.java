package com.tencent.mtt.miniqb.download.business.install;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Bundle;

import com.tencent.mtt.miniqb.basemodule.ui.dialog.MiniAlertDialog;
import com.tencent.mtt.miniqb.basemodule.utils.Logger;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.business.core.DownloadListener;
import com.tencent.mtt.miniqb.download.business.core.DownloadTaskListener;
import com.tencent.mtt.miniqb.download.engine.task.model.impl.file.DownloadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Installs the downloaded browser package through the platform's installer (a PackageInstaller
 * session) and tells the install listeners. The install is finished when the session's status
 * broadcast says so; an Intent handed over with the install is then started.
 */
public class InstallManager {

    private static final String ACTION_STATUS = "com.tencent.mtt.miniqb.download.INSTALL_STATUS";
    private static final InstallManager INSTANCE = new InstallManager();

    private final Set<DownloadTaskListener> listeners = new CopyOnWriteArraySet<>();
    /** What each committed session hands on once installed, by session id. */
    private final Map<Integer, Object> targets = new HashMap<>();
    private Context receiverContext;

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The platform always adds the status; Robolectric sends the bare intent on success.
            int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS);
            if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else if (status == PackageInstaller.STATUS_SUCCESS) {
                Object target = targets.remove(intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1));
                if (target instanceof Intent) {
                    context.startActivity(new Intent((Intent) target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                for (DownloadTaskListener listener : listeners) {
                    listener.onInstallFinished();
                }
            } else {
                Logger.log("InstallManager", "install failed: " + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
            }
        }
    };

    public static InstallManager getInstance() {
        return INSTANCE;
    }

    /** Whether the browser package is downloaded, ready to install. */
    public boolean isInstalled() {
        return DownloadManager.getInstance().hasDownloaded();
    }

    public void addListener(DownloadTaskListener listener) {
        listeners.add(listener);
    }

    public void addListener(DownloadListener listener) {
        DownloadManager.getInstance().addListener(listener);
    }

    public void removeListener(DownloadTaskListener listener) {
        listeners.remove(listener);
    }

    public void removeListener(DownloadListener listener) {
        DownloadManager.getInstance().removeListener(listener);
    }

    public void startInstall(Context context, String installStatId, String downloadStatId, InstallClient client, Bundle extra) {
        startInstall(context, installStatId, downloadStatId, null, null, client, extra);
    }

    /**
     * Installs the browser package, first downloading it (reporting downloadStatId) with the progress
     * in a download dialog titled title, with message under it. installStatId is reported when the
     * package goes to the installer. target is an Intent to start once installed, or the
     * InstallClient that owns the dialog.
     */
    public void startInstall(Context context, String installStatId, String downloadStatId, String title, String message,
            Object target, Bundle extra) {
        DownloadManager manager = DownloadManager.getInstance();
        MiniAlertDialog dialog = null;
        if (!manager.hasDownloaded()) {
            manager.reportStat(downloadStatId);
            dialog = manager.progressDialog(context, title);
            if (message != null) {
                dialog.addMessage(message, true);
            }
        }
        manager.downloadQb(context, dialog, manager.getStatKey(DownloadManager.QB_URL_ID), extra, target, installStatId);
    }

    /** The client's screen closes: the download dialogs it owns close, their downloads go on. */
    public void unbind(Context context, InstallClient client) {
        for (DownloadTask task : DownloadManager.getInstance().getTasks()) {
            if (task.target == client && task.dialog != null) {
                task.dialog.dismiss();
                task.dialog = null;
                task.progressLine = null;
            }
        }
    }

    /** Writes apk into a new installer session and commits it; target is handed on once installed. */
    public void install(Context context, File apk, Object target) {
        Context app = context.getApplicationContext();
        if (receiverContext != app) {
            IntentFilter filter = new IntentFilter(ACTION_STATUS);
            if (Build.VERSION.SDK_INT >= 26) {
                app.registerReceiver(statusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                app.registerReceiver(statusReceiver, filter);
            }
            receiverContext = app;
        }
        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        try {
            int id = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try (PackageInstaller.Session session = installer.openSession(id); InputStream in = new FileInputStream(apk)) {
                try (OutputStream out = session.openWrite(apk.getName(), 0, apk.length())) {
                    byte[] buffer = new byte[16384];
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                    }
                    session.fsync(out);
                }
                targets.put(id, target);
                Intent status = new Intent(ACTION_STATUS).setPackage(app.getPackageName()).putExtra(PackageInstaller.EXTRA_SESSION_ID, id);
                session.commit(PendingIntent.getBroadcast(app, id, status, PendingIntent.FLAG_MUTABLE).getIntentSender());
            }
            for (DownloadTaskListener listener : listeners) {
                listener.onInstalling();
            }
        } catch (IOException e) {
            Logger.log("InstallManager", "install of " + apk + " failed: " + e);
        }
    }
}
