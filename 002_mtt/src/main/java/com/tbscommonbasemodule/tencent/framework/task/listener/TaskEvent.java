package com.tbscommonbasemodule.tencent.framework.task.listener;

/**
 * What a TaskListener hears about: a task, such as a download (DownloadTask).
 */
public interface TaskEvent {
}
