/*
 * The calls the sign-in presenter makes: loading, code sent, profile loaded, telegram link,
 * captcha, filling in a code, errors, and opening an agreement page.
 */
package authflow

import base.MvpView
import com.telvavik.deliveryguru.data.api.models.Profile
import com.telvavik.deliveryguru.data.api.models.auth.AuthRequestResponse

interface AuthView : MvpView {
    fun showLoading()
    fun hideLoading()
    fun onAuthResponse(response: AuthRequestResponse)
    fun onProfileLoaded(profile: Profile)
    fun openTelegramAuth(telegramUrl: String)
    fun showCaptcha()
    fun setSmsCode(code: String)
    fun showCodeError(e: Throwable)
    fun showErrorDialog(e: Throwable)
    fun handleSendCodeError(e: Throwable)
    fun openWebPage(path: String)
}
