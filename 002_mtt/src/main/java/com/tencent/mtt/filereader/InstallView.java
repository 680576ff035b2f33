package com.tencent.mtt.filereader;

import android.content.Context;
import android.widget.Button;

import com.tencent.mtt.miniqb.base.MiniQbApp;
import com.tencent.mtt.miniqb.base.ui.menu.MenuBundleBuilder;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;

/**
 * The browser package's install page over the document. Its button installs the package (download
 * first) and then opens the document again in the reader; with the package there, it does so at
 * once.
 */
public class InstallView extends PageView {

    public InstallView(Context context, final FileReaderView reader) {
        super(context, reader, ResourceUtils.getString("reader_menu_install"));
        addLine(ResourceUtils.getString("reader_banner_text"));
        Button install = new Button(context);
        install.setText(ResourceUtils.getString(MiniQbApp.isQbInstalled() ? "reader_menu_btn_open" : "reader_menu_btn_download"));
        install.setOnClickListener(v -> {
            if (MiniQbApp.isQbInstalled()) {
                reader.setRequestState(1);
                reader.getDownloadManagerListener().onInstallFinished();
            } else {
                reader.showDownloadDialog(getContext(), ResourceUtils.getString("reader_menu_btn_download"),
                        ResourceUtils.getString("reader_banner_text"), ResourceUtils.getString("reader_menu_install"),
                        null, true, 1, new FileReaderView.ActionArgs(null, null, null),
                        MenuBundleBuilder.build(context, "MiniQB", MiniQbApp.getChannel("0508")));
            }
        });
        addView(install);
    }
}
