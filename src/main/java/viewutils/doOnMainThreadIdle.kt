/*
 * Ties a repeating idle handler on the main looper to the owner's lifecycle: it is added on each
 * start and removed on each stop.
 */
package viewutils

import android.os.Looper
import android.os.MessageQueue
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Runs [block] each time the main thread goes idle while the owner is started, i.e. once the map's
 * camera has settled after a pan or a flight. Removed again on stop.
 */
fun LifecycleOwner.doOnMainThreadIdle(block: () -> Unit) {
    // Returning true keeps the handler registered, so block runs on every idle period and not just
    // once.
    val idle = MessageQueue.IdleHandler { block(); true }
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) = Looper.myQueue().addIdleHandler(idle)
        override fun onStop(owner: LifecycleOwner) = Looper.myQueue().removeIdleHandler(idle)
    })
}
