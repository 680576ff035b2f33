package com.tencent.mtt.miniqb.download.business.core;

/**
 * Hands the click on the download dialog's download button to its listener.
 */
public class DownloadClickHandler {

    private Listener listener;

    public static DownloadClickHandler create() {
        return new DownloadClickHandler();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void onClick() {
        if (listener != null) {
            listener.onClick();
        }
    }

    public interface Listener {
        void onClick();
    }
}
