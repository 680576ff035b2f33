package com.cyrerio.kino;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.x5library.http.HttpHandler;
import com.tencent.x5library.http.callback.ProgressCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads the APK at apkUrl each time it is shown, with the progress, and hands the file to the
 * platform's package installer.
 */
public class CustomDownloadDialog extends Dialog {

    private static final String ACTION_INSTALL_STATUS = "com.cyrerio.kino.INSTALL_STATUS";

    private final String apkUrl;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressBar progressBar;
    private TextView statusText;

    public CustomDownloadDialog(Context context, String apkUrl) {
        super(context);
        this.apkUrl = apkUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 30, 40, 30);
        TextView title = new TextView(getContext());
        title.setText(R.string.download_title);
        title.setTextSize(18);
        layout.addView(title);
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        statusText = new TextView(getContext());
        layout.addView(progressBar);
        layout.addView(statusText);
        setContentView(layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        progressBar.setProgress(0);
        statusText.setText(getContext().getString(R.string.download_progress, 0));
        File apkFile = new File(getContext().getCacheDir(), "update.apk");
        HttpHandler.getInstance().downloadFile(apkUrl, apkFile.getPath(), new ProgressCallback<String>() {
            @Override
            public void onProgress(int progress, int total) {
                int percent = total > 0 ? (int) (progress * 100L / total) : 0;
                handler.post(() -> {
                    progressBar.setProgress(percent);
                    statusText.setText(getContext().getString(R.string.download_progress, percent));
                });
            }

            @Override
            public void onSuccess(String path) {
                handler.post(() -> install(new File(path)));
            }

            @Override
            public void onError(String tag, int errorCode, String errorMsg) {
                handler.post(() -> statusText.setText(getContext().getString(R.string.download_failed, errorMsg)));
            }
        }, true);
    }

    private void install(File apkFile) {
        progressBar.setProgress(100);
        PackageInstaller installer = getContext().getPackageManager().getPackageInstaller();
        try {
            int sessionId = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try (PackageInstaller.Session session = installer.openSession(sessionId);
                 InputStream in = new FileInputStream(apkFile);
                 OutputStream out = session.openWrite(apkFile.getName(), 0, apkFile.length())) {
                byte[] buffer = new byte[16384];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.close();
                Intent status = new Intent(ACTION_INSTALL_STATUS).setPackage(getContext().getPackageName());
                session.commit(PendingIntent.getBroadcast(getContext(), sessionId, status, PendingIntent.FLAG_MUTABLE).getIntentSender());
            }
            statusText.setText(R.string.download_installing);
        } catch (IOException e) {
            Log.d("CustomDownloadDialog", "install failed", e);
            statusText.setText(getContext().getString(R.string.download_failed, e.toString()));
        }
    }
}
