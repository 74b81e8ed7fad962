/*
 * Runs BasePriorityTask objects one at a time on a single worker thread, taking the lowest-ordered
 * queued task first. enqueue stamps a rising sequence number and adds the task unless an equal
 * task is already queued.
 */
package app.task

import app.debug.AppUtils.logDebug
import app.debug.AppUtils.logError
import app.debug.AppUtils.logErrorThrowable
import java.util.concurrent.Executors
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.atomic.AtomicInteger

class PriorityTaskDispatcher {
    private val mSequenceManager = AtomicInteger(0)
    private val mPriorityTaskQueue = PriorityBlockingQueue<BasePriorityTask>()
    private val mExecutor = Executors.newFixedThreadPool(1)

    fun <T : BasePriorityTask> enqueue(task:T): Int {
        if( !mPriorityTaskQueue.contains(task)) {
            task.mSequence = mSequenceManager.addAndGet(1)
            mPriorityTaskQueue.add(task)
            logDebug("queue_priorityTaskQueue", "add task $task")
        }
        else
            logError("queue_priorityTaskQueue", "add, already contain $task")
        // Every call submits one job. That job takes whichever task heads the queue when it runs,
        // not necessarily this one, and blocks while the queue is empty.
        mExecutor.execute {
            try {
                val t = mPriorityTaskQueue.take()
                t.execute()
            } catch (e:InterruptedException) {
                logErrorThrowable("queue_priorityTaskQueue", "InterruptedException", e)
            }
        }
        return mPriorityTaskQueue.size
    }
}
