// Stand-in for firebase-common's CustomThreadFactory (renamed internal): its threads run tasks through DispatchTask kind 4.
package executors

import android.os.StrictMode
import app.dispatch.DispatchTask
import java.util.concurrent.ThreadFactory

/**
 * Threads keep Java's default names, while the firebase factory names each one from a prefix and a
 * running count.
 */
class ThreadConfig(@JvmField val threadPriority: Int, @JvmField val threadPolicy: StrictMode.ThreadPolicy?) : ThreadFactory {
    override fun newThread(task: Runnable) = Thread(DispatchTask(this, 4, task))
}
