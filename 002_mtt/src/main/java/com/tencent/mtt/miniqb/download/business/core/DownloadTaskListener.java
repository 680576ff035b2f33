package com.tencent.mtt.miniqb.download.business.core;

/**
 * Hears the installs of the downloaded package (InstallManager) on the main thread. The return
 * values are not read.
 */
public interface DownloadTaskListener {

    /** The package was handed to the platform's installer. */
    boolean onInstalling();

    /** The platform's installer installed the package. */
    boolean onInstallFinished();

    /** Nothing here uninstalls a package, so this is never called. */
    boolean onUninstallFinished();
}
