/*
 * A Runnable that ends a RemoveGroupTask: it logs its message, then calls onFinished if the task
 * still has a finish listener.
 */
package p2p.task;

import app.debug.AppUtils;

public final class RetryRemoveGroupTask implements Runnable {

    private static final String TAG = "RemoveGroupTask";

    public final RemoveGroupTask service;
    public final String message;

    public RetryRemoveGroupTask(RemoveGroupTask service, String msg) {
        this.service = service;
        this.message = msg;
    }

    @Override
    public void run() {
        AppUtils.logDebug(TAG, message);
        // The listener is read at run time and is null once the task has finished, so a late run
        // only logs.
        TaskManager.TaskListener listener = service.listener;
        if (listener != null) {
            ((TaskFinishListener) listener).onFinished();
        }
    }
}
