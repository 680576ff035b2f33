package com.tencent.mtt.miniqb.download.business.install;

/**
 * A screen that starts an install (InstallManager.startInstall) and owns the download dialog
 * shown for it: when it unbinds, that dialog closes while the download goes on.
 */
public interface InstallClient {
}
