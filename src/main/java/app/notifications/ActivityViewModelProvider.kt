/*
 * Supplies one of the activity's view-model pieces on demand: index 0 gives the default factory, 1
 * gives the view-model store, and any other index gives the default creation extras.
 */
package app.notifications

import com.telvavik.deliveryguru.ui.notifications.NotificationsActivity
import kotlin.jvm.internal.Lambda

class ActivityViewModelProvider(
    val activity: NotificationsActivity,
    val index: Int,
) : Lambda<Any>(0), Function0<Any> {

    override fun invoke(): Any {
        return when (index) {
            0 -> activity.defaultViewModelProviderFactory
            1 -> activity.viewModelStore
            else -> {
                activity.defaultViewModelCreationExtras
            }
        }
    }
}
