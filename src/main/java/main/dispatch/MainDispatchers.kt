/*
 * Main-looper helpers: the init block tries to build a coroutine dispatcher over an async
 * main-thread Handler, and runCatching turns any failure into null.
 */
package main.dispatch

import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainDispatchers {

    init {
        // the result is only probed here and not kept
        val dispatcher: HandlerDispatcher? = kotlin.runCatching {
            createAsyncHandler(Looper.getMainLooper()).asCoroutineDispatcher(null)
        }.getOrNull()
    }

    @Volatile
    private var choreographer: Choreographer? = null


    @JvmStatic
    fun createAsyncHandler(looper: Looper): Handler {

        // Looks up the static Handler.createAsync by reflection; getDeclaredMethod throws
        // NoSuchMethodException where the platform lacks it, and the init block absorbs that.
        val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
        return method.invoke(null, looper) as Handler
    }
}
