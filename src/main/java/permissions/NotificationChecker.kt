/*
 * Reports whether the app may post notifications, via NotificationManagerCompat; both methods give
 * the same answer.
 */
package permissions

import android.content.Context
import androidx.core.app.NotificationManagerCompat

class NotificationChecker(private val ctx: Context) {
    fun areNotificationsEnabled(): Boolean = NotificationManagerCompat.from(ctx).areNotificationsEnabled()

    fun areEnabled(): Boolean = areNotificationsEnabled()
}
