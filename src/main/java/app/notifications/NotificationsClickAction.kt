package app.notifications

import com.telvavik.deliveryguru.ui.notifications.NotificationsActivity
import com.telvavik.deliveryguru.utils.AnalyticsTracker

/**
 * Index 0 tracks the event and launches, 2 clears the list; any other index asks for a reload.
 */
class NotificationsClickAction(
    val activity: NotificationsActivity,
    val index: Int,
) : Function0<Unit> {

    override fun invoke() {
        when (index) {
            0 -> {
                AnalyticsTracker.track(
                    "notifications list notifications enabled",
                    mapOf("turn on" to true),
                )
                activity.activityLauncher.launch()
            }

            2 -> activity.getNotificationsViewModel().clear()

            else -> {
                // refreshSignal feeds combineLatest in the view model, so this starts a new load.
                activity.getNotificationsViewModel().refreshSignal.onNext(Unit)
            }
        }
    }
}
