/*
 * Gives Java callers a fresh, uncompleted kotlinx coroutine Job through a static call.
 */
package runtime

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

object RuntimeSupport {
    @JvmStatic
    fun newJob(): CompletableJob = Job()
}
