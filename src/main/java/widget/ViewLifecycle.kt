package widget

import android.view.View

/** Told when a view is attached to and detached from its window. */
interface ViewLifecycle {
    fun onAttach(view: View?)
    fun onDetach()
}
