/*
 * Its forwarder relays success or failure to the caller's ActionCallback. In both cases it then
 * schedules a RetryRemoveGroupTask with a delay of 100 to end this task.
 */
package p2p.task;

import app.util.WorkExecutor;
import onet.p2p.ONetP2pManager;

/**
 * Task that removes the P2P group. The task finishes shortly after the result
 * of the removal arrives.
 */
public final class RemoveGroupTask extends Task {

    public final class RemoveGroupForwarder implements ONetP2pManager.ActionCallback {

        @Override
        public void onSuccess() {
            listener4.onSuccess();
            // Finishing is deferred rather than done here, so the next queued task starts only
            // after the delay. Both paths submit under the same name "remove_group_task".
            WorkExecutor
                .submitDelayed(new RetryRemoveGroupTask(RemoveGroupTask.this,
                                    "Remove group successfully, execute the task later"),
                    "remove_group_task", 100);
        }

        @Override
        public void onFailure(int reason) {
            listener4.onFailure(reason);
            WorkExecutor
                .submitDelayed(new RetryRemoveGroupTask(RemoveGroupTask.this,
                                    "Remove group failed, execute the task later"),
                    "remove_group_task", 100);
        }
    }


    public RemoveGroupForwarder forwarder;
    // copy reference for later use
    public ONetP2pManager.ActionCallback listener4;

    public RemoveGroupTask(final ONetP2pManager.ActionCallback listener) {
        type = TaskManager.MSG_REMOVE_GROUP;
        this.listener4 = listener;
        forwarder = new RemoveGroupForwarder();
    }
}
