/*
 * Acts on index: 1 opens the sign-in screen for a result with request code 110, and any other
 * index emits on refreshSignal so the view model loads the list again.
 */
package app.notifications

import android.content.Intent
import android.view.View
import com.telvavik.deliveryguru.ui.auth.AuthActivity
import com.telvavik.deliveryguru.ui.notifications.NotificationsActivity

/** The state button: index 1 signs in (the list then loads by itself), any other index loads again. */
class NotificationsRetryListener(val activity: NotificationsActivity, val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (index == 1) activity.startActivityForResult(Intent(activity, AuthActivity::class.java), 110)
        else activity.getNotificationsViewModel().refreshSignal.onNext(Unit)
    }
}
