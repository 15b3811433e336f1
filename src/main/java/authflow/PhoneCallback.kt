/*
 * Continues after the captcha check. The value must be a CaptchaResponse, and when a captcha is
 * needed the presenter must still have a view, or the call throws.
 */
package authflow

class PhoneCallback(val presenter: AuthPresenter, val phone: String, val kind: Int) : (Any?) -> Unit {
    /** Kind 1: the captcha check answered. A needed captcha is shown; otherwise the code is requested for phone. */
    override fun invoke(value: Any?) {
        val response = value as CaptchaResponse
        if (response.captchaRequired) {
            val view = presenter.view!!
            view.hideLoading()
            view.showCaptcha()
        } else {
            presenter.requestCode(phone)
        }
    }
}
