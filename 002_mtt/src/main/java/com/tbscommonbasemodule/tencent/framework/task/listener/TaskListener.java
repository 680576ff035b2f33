package com.tbscommonbasemodule.tencent.framework.task.listener;

/**
 * Hears each change of the tasks it is registered for, on the main thread. A task that ends,
 * whether it succeeded or failed, is complete.
 */
public interface TaskListener {

    void onTaskAdded(TaskEvent task);

    void onTaskRemoved(TaskEvent task);

    void onTaskUpdate(TaskEvent task);

    void onTaskComplete(TaskEvent task);

    void onTaskPaused(TaskEvent task);

    void onTaskResumed(TaskEvent task);
}
