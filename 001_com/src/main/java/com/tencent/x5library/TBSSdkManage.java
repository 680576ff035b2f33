/*
 * Wraps the SDK's install of a local X5 core file. A Builder fixes the context and the path, and
 * setTbsListener supplies the receiver of events. install checks the path, routes the SDK's
 * download, install and progress events to that receiver, then asks QbSdk to install the core from
 * the file. setTbsListener must be called before install, because every path through install calls
 * the listener. isInstallSuccess counts any installed core version above zero as success.
 */
package com.tencent.x5library;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.x5library.http.Error;
import com.tencent.x5library.http.callback.TbsInstallListener;

import java.io.File;

/**
 * Installs the X5 core file at localPath through the SDK and reports to a TbsInstallListener.
 */
public class TBSSdkManage {

    private final Context context;
    private final String localPath;
    /**
     * Not final and not set by the Builder: it stays null until setTbsListener is called.
     */
    private TbsInstallListener listener;

    private TBSSdkManage(Builder builder) {
        context = builder.context;
        localPath = builder.localPath;
    }

    public void setTbsListener(TbsInstallListener listener) {
        this.listener = listener;
    }

    public boolean isInstallSuccess() {
        return QbSdk.getTbsVersion(context) > 0;
    }

    /**
     * Starts the install; the SDK's download progress is reported as onProgress(progress, 100).
     */
    public void install() {
        // A null path, a missing file or a directory fails before the SDK's listener is replaced;
        // e.g. a folder at the path reports ERR_INVALID_ARGUMENT with the path appended to the
        // message.
        if (localPath == null || !new File(localPath).isFile()) {
            listener.onError(Error.ERR_INVALID_ARGUMENT, Error.ERR_MSG_INVALID_ARGUMENT + ": " + localPath);
            return;
        }
        // Set before installLocalTbsCore, so events from that call reach listener.
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int errorCode) {
                listener.onDownloadFinish(errorCode);
            }

            @Override
            public void onInstallFinish(int errorCode) {
                listener.onInstallFinish(errorCode);
            }

            @Override
            public void onDownloadProgress(int progress) {
                listener.onProgress(progress, 100);
            }
        });
        // The core is installed for the SDK version that QbSdk reports for this app.
        QbSdk.installLocalTbsCore(context, QbSdk.getTbsSdkVersion(), localPath);
    }

    public static class Builder {
        private final Context context;
        private String localPath;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder localPath(String localPath) {
            this.localPath = localPath;
            return this;
        }

        /**
         * localPath may still be null here; install reports that case as an error.
         */
        public TBSSdkManage build() {
            return new TBSSdkManage(this);
        }
    }
}
