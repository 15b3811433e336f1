/*
 * Serves the notifications screen in two ways. collect restarts the notificationsState collection
 * each time the activity reaches STARTED and cancels it when the activity stops. onClick maps kind
 * to a navigation action. With the one-argument constructor kind stays -1, so that instance's
 * onClick throws.
 */
package app.notifications

import android.content.Intent
import android.view.View
import androidx.core.view.GravityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.telvavik.deliveryguru.ui.orders.OrdersActivity
import com.telvavik.deliveryguru.ui.notifications.NotificationsActivity

class NotificationsEventLauncher(
    val activity: NotificationsActivity,
) : View.OnClickListener {
    /** As a click listener: 0 opens the own orders, 2 the drawer, 3 the notification settings. */
    private var kind = -1

    constructor(activity: NotificationsActivity, kind: Int) : this(activity) {
        this.kind = kind
    }

    suspend fun collect() {
        // Collects notificationsState while the activity is started.
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            NotificationsEventCollector(activity = activity).collect()
        }
    }

    override fun onClick(view: View?) {
        when (kind) {
            0 -> activity.startActivity(Intent(activity, OrdersActivity::class.java))
            2 -> activity.drawerLayout.openDrawer(GravityCompat.START)
            // Kind 3 runs NotificationsClickAction index 0, which tracks the event before
            // launching.
            3 -> NotificationsClickAction(activity, 0)()
            else -> throw IllegalStateException("No click of kind $kind")
        }
    }
}
