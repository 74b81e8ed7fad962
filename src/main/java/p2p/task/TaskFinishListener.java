/*
 * A finish callback bound to one task. onFinished detaches it from the task, cancels the pending
 * timeout message, marks the manager idle and calls sendTask(null).
 */
package p2p.task;

import app.debug.AppUtils;

public final class TaskFinishListener implements TaskManager.TaskListener {

    private static final String TAG = "P2pTaskManager";

    public final TaskManager manager;
    public final Task task;

    public TaskFinishListener(TaskManager manager, Task task) {
        this.manager = manager;
        this.task = task;
    }

    public void onFinished() {

        AppUtils.logDebug(TAG,
                "status change, " + " " + manager.taskName(task.type) 
                + " has succeeded or failed, status change to idle ");

        // Clearing the listener makes later callbacks from the same task skip onFinished, so the
        // queue is not advanced twice.
        task.listener = null;

        // remove timeout message
        AppUtils.logDebug("ONetP2pManager", "QrCase : removeTimeoutMessage");
        manager.manager.handler.removeMessages(TaskManager.MSG_TASK_TIMEOUT);

        // set status to idle, ready to execute next task
        manager.status = TaskManager.STATUS_IDLE;

        // executeNext returns early unless status is idle, which is why status is reset before
        // this call.
        manager.manager.sendTask(null);
    }
}
