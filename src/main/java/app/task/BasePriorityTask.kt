/*
 * Orders tasks by ascending priority value, then by ascending sequence, so equal priorities run in
 * enqueue order. The compared object must be a BasePriorityTask.
 */
package app.task

abstract class BasePriorityTask(protected val mTaskPriority: Int): Comparable<Any> {
    var mSequence:Int = 0

    override operator fun compareTo(other: Any): Int {
        val anotherTask = other as BasePriorityTask
        val v:Int = mTaskPriority - anotherTask.mTaskPriority
        return if (v == 0)
            mSequence - anotherTask.mSequence
        else
            v
    }

    abstract fun execute()

    override fun toString(): String = "BasePriorityTask(mTaskPriority=$mTaskPriority, mSequence=$mSequence)"
}
