package com.tbscommonbasemodule.tencent.common.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the UI thread, on a shared pool.
 */
public class BackgroundTaskExecutor {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void execute(Task task) {
        POOL.execute(task);
    }

    public abstract static class Task implements Runnable {
    }
}
