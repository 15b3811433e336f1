/*
 * Opens the web page of the agreement link that kind selects. A kind outside 0 to 2 throws
 * IndexOutOfBoundsException in linkUrl.
 */
package authflow

import com.telvavik.deliveryguru.ui.auth.AuthActivity

/** A link in the agreement texts: 0 SMS newsletter terms, 1 terms, 2 privacy policy. */
class AuthClickAction(val activity: AuthActivity, val kind: Int) : () -> Unit {
    override fun invoke() {
        activity.openWebPage(activity.presenter.linkUrl(kind))
    }
}
