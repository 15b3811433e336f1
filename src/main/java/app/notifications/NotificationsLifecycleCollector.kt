/*
 * Restarts collection of notificationsDisabled through NotificationsStateCollector each time the
 * activity reaches STARTED and cancels it below that state; collect suspends until the lifecycle
 * is destroyed.
 */
package app.notifications

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.telvavik.deliveryguru.ui.notifications.NotificationsActivity

class NotificationsLifecycleCollector(
    val activity: NotificationsActivity,
) {

    /**
     * Collects notificationsDisabled while the activity is started.
     */
    suspend fun collect() {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            NotificationsStateCollector(activity = activity).collect()
        }
    }
}
