/*
 * Routes the sign-in screen's buttons. Kind 2 starts telegram sign-in and every other kind sends
 * the code, so an unknown kind acts like the SMS button.
 */
package authflow

import android.view.View
import com.telvavik.deliveryguru.ui.auth.AuthActivity

class AuthClickListener(val activity: AuthActivity, val kind: Int) : View.OnClickListener {
    /** 0 SMS button, 1 login button: both send the code. 2 telegram button. */
    override fun onClick(v: View) {
        when (kind) {
            2 -> activity.presenter.startTelegram()
            else -> activity.sendAuthCode()
        }
    }
}
