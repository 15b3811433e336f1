/*
 * Collects the view model's notificationsDisabled flow into a kind-2 ActivityCollector bound to
 * the activity; collect suspends for as long as the flow is collected.
 */
package app.notifications

import com.telvavik.deliveryguru.ui.notifications.NotificationsActivity
import flows.ActivityCollector

class NotificationsStateCollector(
    val activity: NotificationsActivity,
)  {

    suspend fun collect() {
        val notificationsDisabled = activity.getNotificationsViewModel().notificationsDisabled
        val collector = ActivityCollector(2, activity)
        notificationsDisabled.collect(collector)
    }

}
