package app.payment.web

import com.telvavik.deliveryguru.ui.onlinepayment.OnlinePaymentActivity
import com.telvavik.deliveryguru.ui.webview.WebViewActivity
import base.BaseActivity
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar

/** One chrome client for both the payment and the web-view screen; which progress bar it sets is
 *  selected by [kind]. */
class ActivityWebChromeClient(val owner: BaseActivity, val kind: Int) : WebChromeClient() {

    /**
     * newProgress runs from 0 to 100. It sets the same bar that ActivityWebViewClient resets on
     * page start and hides on finish. The owner must match kind, or the cast throws.
     */
    override fun onProgressChanged(webView: WebView, newProgress: Int) {
        if (kind == 0) {
            super.onProgressChanged(webView, newProgress)
            ((owner as OnlinePaymentActivity).binding. progressBar as ProgressBar). progress = newProgress

        } else {
            super.onProgressChanged(webView, newProgress)
            ((owner as WebViewActivity).binding. progressBar as ProgressBar). progress = newProgress
        }
    }
}
