/*
 * Posted work chosen by kind: any kind other than 16 throws, and target must be a ToolbarMessage.
 */
package renvetro

import com.telvavik.deliveryguru.utils.ToolbarMessage

/** A posted runnable; kind 16 hides the ToolbarMessage hint when its time is up. */
class DelayedRunnable(val kind: Int, val target: Any) : Runnable {
    override fun run() {
        if (kind != 16) throw IllegalStateException("No delayed action of kind $kind")
        (target as ToolbarMessage).hide()
    }
}
