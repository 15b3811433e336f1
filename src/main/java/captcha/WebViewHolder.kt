/*
 * Construction configures the captcha WebView: JavaScript is enabled, and the client is given this
 * holder so it can reach the error handler.
 */
package captcha

import app.payment.web.ActivityWebViewClient
import bindings.AuthBinding
import errors.WebErrorHandler

/** Owns the captcha WebView; ActivityWebViewClient kind 2 reads the success and error pages. */
class WebViewHolder(val binding: AuthBinding, val errorHandler: WebErrorHandler) {
    init {
        binding.captchaWebView.settings.javaScriptEnabled = true
        binding.captchaWebView.webViewClient = ActivityWebViewClient(2, this)
    }
}
