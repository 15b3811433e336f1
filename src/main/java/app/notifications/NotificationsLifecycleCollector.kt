package app.notifications

import androidx.lifecycle.Z_2
import com.telvavik.deliveryguru.ui.notifications.NotificationsActivity

class NotificationsLifecycleCollector(
    val activity: NotificationsActivity,
) {

    /**
     * Passes canNotify collection as a block to Z_2.h with the activity.
     */
    suspend fun collect() {
        Z_2.h(activity) {
            NotificationsStateCollector(activity = activity).collect()
        }
    }
}
