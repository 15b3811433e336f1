/*
 * On failure, hides the captcha container, ends the auth screen's loading and shows an error
 * dialog whose message is the auth_captcha_error string.
 */
package errors

import android.view.View
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.ui.auth.AuthActivity

/** The captcha page failed: the overlay closes, loading ends and the user is told to try again. */
class WebErrorHandler(val activity: AuthActivity) {
    fun handleError() {
        activity.findViewById<View>(R.id.captcha_container).visibility = View.GONE
        activity.hideLoading()
        activity.showErrorDialog(IllegalStateException(activity.getString(R.string.auth_captcha_error)))
    }
}
