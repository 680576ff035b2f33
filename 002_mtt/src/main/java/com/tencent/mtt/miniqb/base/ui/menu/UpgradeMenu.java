package com.tencent.mtt.miniqb.base.ui.menu;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mtt.miniqb.download.business.core.DownloadTaskListener;

/**
 * The upgrade page: what the browser package adds, in a window of its own, with the same button as
 * the unsupported-format page.
 */
public class UpgradeMenu extends FileReaderMenu {

    /** Told when the page's button is clicked. */
    public interface ClickListener {
        void onClick();
    }

    public UpgradeMenu(Context context) {
        super(context);
    }

    public void setClickListener(final ClickListener listener) {
        setOnDownloadClickListener(listener::onClick);
    }

    public void setDownloadListener(DownloadTaskListener listener) {
        setInstallListener(listener);
    }

    public void setDownloadInfo(Bundle bundle, String downloadKey, String installKey, String installedKey,
                                String extraKey, String clickKey) {
        setInstallInfo(bundle, downloadKey, installKey, installedKey, extraKey, clickKey);
    }

    public void showMenu() {
        buildContent();
        refresh();
        new MenuDialog(getContext(), this).show();
    }
}
