/*
 * Collects the view model's notificationsState and hands each state to a kind-0
 * NotificationsStateHandler bound to the activity; collect suspends while the flow is being
 * collected.
 */
package app.notifications

import com.telvavik.deliveryguru.ui.notifications.NotificationsActivity

class NotificationsEventCollector(
    val activity: NotificationsActivity,
)  {

    suspend fun collect() {
        val notificationsState = activity.getNotificationsViewModel().notificationsState
        val handler = NotificationsStateHandler(
            kind = 0,
            owner = activity,
        )
        notificationsState.collect(handler)
    }
}
