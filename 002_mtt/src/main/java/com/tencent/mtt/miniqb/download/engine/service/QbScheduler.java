package com.tencent.mtt.miniqb.download.engine.service;

import android.content.Context;

import com.tencent.mtt.miniqb.download.business.DownloadManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads that the downloads run on. Releasing it (the mid page closing) pauses the running
 * downloads; resume, or the next download, starts its threads again. Paused downloads go on only
 * through DownloadManager.resumeAll.
 */
public class QbScheduler {

    private static QbScheduler instance;
    private ExecutorService pool;

    public static synchronized QbScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new QbScheduler();
        }
        return instance;
    }

    public synchronized void resume() {
        if (pool == null) {
            pool = Executors.newCachedThreadPool();
        }
    }

    public synchronized void execute(Runnable job) {
        resume();
        pool.execute(job);
    }

    public static synchronized void release() {
        if (instance != null && instance.pool != null) {
            DownloadManager.getInstance().pauseAll();
            instance.pool.shutdown();
            instance.pool = null;
        }
    }
}
