/*
 * Runs a click action on OrderActivity. Kind 0 logs that order notifications were turned on and
 * launches the activity's launcher, and any other kind reloads.
 */
package app.order

import com.telvavik.deliveryguru.ui.order.OrderActivity
import com.telvavik.deliveryguru.utils.AnalyticsTracker

class NotificationAction(val activity: OrderActivity, val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                AnalyticsTracker.logEvent("order notifications enabled", mapOf("turn on" to true))
                activity.activityLauncher.launch()
            }
            else -> activity.reload()
        }
    }
}
