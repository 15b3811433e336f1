/*
 * Collects a Boolean flow into the notifications screen by setting its header adapter's shown
 * flag; any kind other than 2 throws IllegalStateException on the first emission.
 */
package flows

import com.telvavik.deliveryguru.ui.notifications.NotificationsActivity
import kotlinx.coroutines.flow.FlowCollector

/** Flow collectors of a screen; kind 2 shows the "notifications are off" row while they are off. */
class ActivityCollector(val kind: Int, val activity: NotificationsActivity) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        check(kind == 2) { "No collector of kind $kind" }
        activity.headerAdapter.shown = value
    }
}
