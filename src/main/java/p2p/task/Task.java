/*
 * Base queued task: a type code and the finish listener attached while it runs.
 */
package p2p.task;

public class Task {

    public int type;
    public TaskManager.TaskListener listener;
}
