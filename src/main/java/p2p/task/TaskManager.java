package p2p.task;

import java.util.concurrent.ConcurrentLinkedQueue;

import app.debug.AppUtils;
import onet.p2p.ONetP2pManager;

/**
 * Executes asynchronous P2P tasks in FIFO order.
 * Tasks are executed in sequence, no overlapping. The working status is maintained as well as the
 * timeout message.
 */
public final class TaskManager {

    /**
     * Marker for the callback a running task uses to report that it has succeeded or failed,
     * so that the next task can be executed.
     */
    public interface TaskListener {
    }

    private static final String TAG = "P2pTaskManager";

    // task types, the first one is also the timeout message code
    static final int MSG_TASK_TIMEOUT = 1;
    static final int MSG_EXECUTE_TASK = 2;
    static final int MSG_CONNECT_SSD = 3;
    static final int MSG_CONNECT_MAC = 4;
    static final int MSG_REMOVE_GROUP = 5;
    /**
     * taskName must be kept in step when a code is added.
     */
    static final int MSG_DISCOVER_PEERS = 6;

    // the status of work flow is ready
    static final int STATUS_IDLE = 0;
    // the status of work flow is in working
    static final int STATUS_WORKING = 1;

    public ONetP2pManager manager;

    // status value
    public volatile int status;

    // use concurrent queue here
    public ConcurrentLinkedQueue<Task> queue = new ConcurrentLinkedQueue<Task>();

    /**
     * ONetP2pManager requires the TaskManager to dispatch task for execution.
     */
    public TaskManager(ONetP2pManager p2pManager) {
        manager = p2pManager;
    }

    /**
     * Add a new task and ask the manager to execute the next one.
     */
    public void addTask(Task task) {
        AppUtils.logDebug(TAG, "add new task in : " + taskName(task.type));
        // The queue is unbounded, so offer always succeeds. A null task has already thrown at the
        // log line above.
        queue.offer(task);
        AppUtils.logDebug(TAG, "tasks size is : " + queue.size());
        // This is harmless while a task runs, because executeNext returns early when the status is
        // not idle.
        manager.sendTask(null);
    }

    /**
     * Starts the head of the queue only when idle. Otherwise the task stays queued until the
     * running one finishes and requests the next.
     */
    public void executeNext() {

        // if current status is in working, we don't need to execute next task
        // when it finishes, it will call executeNext()
        if (status != STATUS_IDLE) {
            AppUtils.logDebug(TAG,
                    "current status is working, no need to execute new task mStatus " + status);
            return;
        }

        // poll removes the head, or returns null when the queue is empty.
        Task task = queue.poll();

        // if current queue is empty, don't need to execute next task
        if (task == null) {
            AppUtils.logDebug(TAG, "current tasks queue is empty,no need to execute new task");
            return;
        }
        AppUtils.logDebug(TAG, "execute task " + taskName(task.type));
        AppUtils.logDebug("ONetP2pManager", "QrCase : sendTimeoutMessage");
        // Each task gets 15000 ms (15 s) before MSG_TASK_TIMEOUT fires, and onFinished removes it.
        // Only one timeout is pending, because tasks never overlap.
        manager.handler.sendEmptyMessageDelayed(MSG_TASK_TIMEOUT, 15000L);
        // The listener is attached before dispatch, so a callback arriving during sendTask can
        // already finish the task.
        task.listener = new TaskFinishListener(this, task);
        manager.sendTask(task);
        status = STATUS_WORKING;
    }

    /**
     * Name used in log lines. Unknown codes give "UNKNOWN TASK", never null.
     */
    public String taskName(int type) {
        String name = null;
        switch(type) {
            case MSG_TASK_TIMEOUT:
                name = "MSG_TASK_TIMEOUT";
                break;
            case MSG_EXECUTE_TASK:
                name = "MSG_EXECUTE_TASK";
                break;
            case MSG_CONNECT_SSD: 
                name = "MSG_CONNECT_SSD";
                break;
            case MSG_CONNECT_MAC:
                name = "MSG_CONNECT_MAC";
                break; 
            case MSG_REMOVE_GROUP:
                name = "MSG_REMOVE_GROUP";
                break;
            case MSG_DISCOVER_PEERS:
                name = "MSG_DISCOVER_PEERS";
                break; 
            default:
                name = "UNKNOWN TASK";
        }

        return name;
    }
}
