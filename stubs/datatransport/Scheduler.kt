// Stand-in for datatransport's runtime entry (renamed): its queue hands contexts to the real runtime's uploader.
package transport

import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.TransportRuntime

class Scheduler private constructor(private val runtime: TransportRuntime) {

    val queue = Queue()

    inner class Queue {
        /** Uploads what is stored for [context] now; [attemptNumber] counts the tries so far. */
        fun enqueue(context: TransportContext, attemptNumber: Int) {
            runtime.uploader.logAndUpdateState(context, attemptNumber)
        }
    }

    companion object {
        /** Throws IllegalStateException until TransportRuntime.initialize(context) has run, like the real runtime. */
        @JvmStatic
        fun getInstance() = Scheduler(TransportRuntime.getInstance())
    }
}
