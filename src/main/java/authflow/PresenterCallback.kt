/*
 * Turns one asynchronous result into the view call that kind selects.
 */
package authflow

import com.telvavik.deliveryguru.data.api.models.Profile
import com.telvavik.deliveryguru.data.api.models.auth.AuthRequestResponse

class PresenterCallback(val presenter: AuthPresenter, val kind: Int) : (Any?) -> Unit {
    /**
     * 1 code request failed, 2 code sent, 3 code check failed, 4 profile loaded, 5 telegram link
     * received, 7 telegram tokens stored, 8 telegram failed. Loading ends before the view is told.
     */
    override fun invoke(result: Any?) {
        // Read before the kind check, so even kind 7 throws once the view is gone.
        val view = presenter.view!!
        if (kind == 7) {
            // Kind 7 leaves loading shown, because the profile request follows.
            presenter.loadProfile()
            return
        }
        view.hideLoading()
        when (kind) {
            // Kinds 6 and 8, and any other kind not listed, show the error dialog and need a
            // Throwable.
            1 -> view.handleSendCodeError(result as Throwable)
            2 -> view.onAuthResponse(result as AuthRequestResponse)
            3 -> view.showCodeError(result as Throwable)
            4 -> view.onProfileLoaded(result as Profile)
            5 -> view.openTelegramAuth(result as String)
            else -> view.showErrorDialog(result as Throwable)
        }
    }
}
