package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainThreadHandler {

    @Volatile
    private var choreographer: Choreographer? = null

    init {
        // A failure while building the main-thread dispatcher is swallowed and yields null
        val dispatcher: HandlerDispatcher? = runCatching {
            createHandler(Looper.getMainLooper()).asCoroutineDispatcher()
        }.getOrNull()
    }

    // Prefers an asynchronous handler, falling back to a plain one when no such API exists
    @JvmStatic
    fun createHandler(l: Looper): Handler {
        // From API 28 the createAsync factory is looked up and invoked by reflection; lookup or
        // invocation errors are not caught here and propagate to the caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val createAsync = Handler::class.java.getDeclaredMethod(
                "createAsync",
                Looper::class.java
            )

            return createAsync.invoke(null, l) as Handler
        }

        // Below API 28, the three-argument constructor is tried with true as the async flag. If it
        // does not exist, a plain Handler is returned instead.
        try {
            val constructor = Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.java
            )

            val handler = constructor.newInstance(l, null, true)
            return handler
        } catch (ignored: NoSuchMethodException) {
            return Handler(l)
        }
    }
}
