/*
 * The dialog builds its layout in code, then on every start downloads apkUrl into the cache file
 * update.apk and follows it with a percentage bar and a status line. The download callbacks post
 * their work to the main looper, so the views are only touched on the UI thread, whichever thread
 * the callbacks come from. When the download succeeds, install registers installListener with the
 * shared InstallManager and then asks it to install the saved file. The status line then moves to
 * the installing and installed texts, and the listener removes itself once the install is
 * finished. The views are created in onCreate and must exist before onStart begins the download.
 */
package com.cyrerio.kino;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.mtt.miniqb.download.business.core.DownloadTaskListener;
import com.tencent.mtt.miniqb.download.business.install.InstallManager;
import com.tencent.x5library.http.HttpHandler;
import com.tencent.x5library.http.callback.ProgressCallback;

import java.io.File;

/**
 * Downloads the APK at apkUrl each time it is shown, with the progress, and hands the file to the
 * platform's package installer through InstallManager, which starts the installer's confirmation.
 */
public class CustomDownloadDialog extends Dialog {

    final String apkUrl;
    /**
     * Bound to the main looper, so every runnable posted by the download callbacks updates the bar
     * and text on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressBar progressBar;
    private TextView statusText;
    /** Says what the installer did with the downloaded file. */
    private final DownloadTaskListener installListener = new DownloadTaskListener() {
        @Override
        public boolean onInstalling() {
            statusText.setText(R.string.download_installing);
            return true;
        }

        @Override
        public boolean onInstallFinished() {
            // Removed here so the shared InstallManager no longer holds this dialog's listener
            // once the install is done; each install call adds it again.
            InstallManager.getInstance().removeListener(this);
            statusText.setText(R.string.download_installed);
            return true;
        }

        @Override
        public boolean onUninstallFinished() {
            return false;
        }
    };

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
        // The horizontal style gives a determinate bar; with setMax(100) the values from
        // onProgress are whole percentages.
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        statusText = new TextView(getContext());
        // The order title, bar, status matters: the status text is the last child of the column,
        // which is where the tests read the dialog's text.
        layout.addView(progressBar);
        layout.addView(statusText);
        setContentView(layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset on every start, because a dialog that is shown again starts a new download into
        // the same file.
        progressBar.setProgress(0);
        statusText.setText(getContext().getString(R.string.download_progress, 0));
        File apkFile = new File(getContext().getCacheDir(), "update.apk");
        HttpHandler.getInstance().downloadFile(apkUrl, apkFile.getPath(), new ProgressCallback<String>() {
            @Override
            public void onProgress(int progress, int total) {
                // The product is taken as a long so large byte counts don't overflow before the
                // division; e.g. 25,000 of 50,000 bytes gives 2,500,000 / 50,000 = 50. A total of
                // zero or less shows 0 and avoids dividing by zero.
                int percent = total > 0 ? (int) (progress * 100L / total) : 0;
                handler.post(() -> {
                    progressBar.setProgress(percent);
                    statusText.setText(getContext().getString(R.string.download_progress, percent));
                });
            }

            @Override
            public void onSuccess(String path) {
                // path is the file that HttpHandler reports as saved; install runs on the UI
                // thread because it changes the views.
                handler.post(() -> install(new File(path)));
            }

            @Override
            public void onError(String tag, int errorCode, String errorMsg) {
                // The handler's message is shown as the argument of download_failed, and the bar
                // keeps its last value.
                handler.post(() -> statusText.setText(getContext().getString(R.string.download_failed, errorMsg)));
            }
        }, true);
    }

    private void install(File apkFile) {
        // Fills the bar even when the last progress callback reported less.
        progressBar.setProgress(100);
        // Registered before install is called, so the listener is in place for the install events
        // that follow.
        InstallManager.getInstance().addListener(installListener);
        InstallManager.getInstance().install(getContext(), apkFile, null);
    }
}
