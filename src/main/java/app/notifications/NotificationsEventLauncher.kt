package app.notifications

import androidx.lifecycle.Z_2
import com.telvavik.deliveryguru.ui.notifications.NotificationsActivity

class NotificationsEventLauncher(
    val activity: NotificationsActivity,
) {

    suspend fun collect() {
        // Passes notificationsState collection as a block to Z_2.h with the activity.
        Z_2.h(activity) {
            NotificationsEventCollector(activity = activity).collect()
        }
    }
}
