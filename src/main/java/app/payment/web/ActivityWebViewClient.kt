/*
 * Serves three screens with one WebViewClient by casting [owner] to the type that matches [kind]:
 * OnlinePaymentActivity, WebViewActivity or WebViewHolder. A mismatched owner throws
 * ClassCastException on the first callback. Page start and finish show and hide that screen's
 * progress bar. Load errors are logged; on the web screen they can raise a dialog, and for the
 * captcha they go to the holder's WebErrorHandler. Both shouldOverrideUrlLoading overloads lead to
 * handlePaymentUri, handleWebUrl or handleCaptchaUrl, where true stops the WebView from loading
 * the URL and false lets it load.
 */
package app.payment.web

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.text.TextUtils
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import bindings.AuthBinding
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.ui.onlinepayment.OnlinePaymentActivity
import com.telvavik.deliveryguru.ui.webview.WebViewActivity
import dialogs.DialogBuilder as AlertDialogBuilder
import errors.WebErrorHandler
import captcha.WebViewHolder
import renvetro.DialogClickListener
import logging.Logger

/** One handler for the payment / web / captcha web views; which `shouldOverrideUrlLoading` and
 *  page-lifecycle code runs is selected by [kind]: 0 is the payment screen, 1 the web-view
 *  screen, any other value the captcha view held by a [WebViewHolder]. */
class ActivityWebViewClient(val kind: Int, val owner: Any) : WebViewClient() {

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        if (kind == 0) {
            super.onPageStarted(view, url, favicon)
            Logger.debug("onPageStarted $url")
            // The progress reset to 0 here is then driven by
            // ActivityWebChromeClient.onProgressChanged until onPageFinished hides the bar.
            val activity = owner as OnlinePaymentActivity
            (activity.binding.progressBar as ProgressBar).visibility = View.VISIBLE
            (activity.binding.progressBar as ProgressBar).progress = 0

        } else if (kind == 1) {
            super.onPageStarted(view, url, favicon)
            Logger.debug("onPageStarted $url")
            val activity = owner as WebViewActivity
            (activity.binding.progressBar as ProgressBar).visibility = View.VISIBLE
            (activity.binding.progressBar as ProgressBar).progress = 0
        } else {
            super.onPageStarted(view, url, favicon)
            Logger.debug("onPageStarted ${url}")
            // The captcha bar is only made visible; unlike the two activity branches, its progress
            // is not reset.
            val viewHolder = owner as WebViewHolder
            ((viewHolder.binding as AuthBinding).captchaProgressBar as ProgressBar).visibility = View.VISIBLE
        }
    }
    override fun onPageFinished(view: WebView, url: String) {
        if (kind == 0) {
            super.onPageFinished(view, url)
            Logger.debug("onPageFinished $url")
            val activity = owner as OnlinePaymentActivity
            (activity.binding.progressBar as ProgressBar).visibility = View.GONE

        } else if (kind == 1) {
            super.onPageFinished(view, url)
            val activity = owner as WebViewActivity
            (activity.binding.progressBar as ProgressBar).visibility = View.GONE
            // Show the web view in place of the placeholder once the first page has loaded
            if ((activity.binding.webView as WebView).visibility != View.VISIBLE) {
                (activity.binding.webView as WebView).visibility = View.VISIBLE
                (activity.binding.secondaryProgressBar as ProgressBar).visibility = View.GONE
            }
        } else {
            super.onPageFinished(view, url)
            val viewHolder = owner as WebViewHolder
            ((viewHolder.binding as AuthBinding).captchaProgressBar as ProgressBar).visibility = View.GONE
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        if (kind == 0) {
            Logger.debug("onReceivedError $request $error")
            super.onReceivedError(view, request, error)
        } else if (kind == 1) {
            super.onReceivedError(view, request, error)
            // Both request and error are dereferenced with !!, so this branch needs non-null
            // arguments; a null one throws NullPointerException.
            val requestUrl = request!!.url
            val activity = owner as WebViewActivity

            Logger.tree.error("Error loading data %s, page url %s", requestUrl, (activity.binding.webView as WebView).url)
            Logger.tree.error("Web page error. code: %d, message: %s", error!!.errorCode, error.description)

            // показать сообщение об ошибке для первого запроса
            if (TextUtils.equals(requestUrl.toString(), (activity.binding.webView as WebView).url)) {
                val builder = AlertDialogBuilder(activity)
                builder.title = activity.getString(R.string.connection_error_title)
                builder.setMessage(R.string.connection_error_message)
                builder.setPositiveButton(R.string.btn_ok, DialogClickListener(21, activity))
                builder.show(activity)
            }
        } else {
            super.onReceivedError(view, request, error)
            // Unlike kind 1, every captcha load error, including failures of subresources, reaches
            // handleError.
            val requestUrl = request!!.url
            val viewHolder = owner as WebViewHolder
            Logger.tree.error("Error loading data %s, page url %s", requestUrl, ((viewHolder.binding as AuthBinding).captchaWebView as WebView).url)
            Logger.tree.error("Web page error. code: %d, message: %s", error!!.errorCode, error.description)
            (viewHolder.errorHandler as WebErrorHandler).handleError()
        }
    }

    /**
     * Legacy error callback: only the payment screen logs it, and every kind still defers to the
     * default handling.
     */
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        if (kind == 0) {
            Logger.debug("onReceivedError $errorCode $description $failingUrl")
            super.onReceivedError(view, errorCode, description, failingUrl)
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl)
        }
    }

    /**
     * errorResponse may be null, so status code and reason phrase are read with safe calls and may
     * be logged as null.
     */
    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        if (kind == 0) {
            val statusCode = errorResponse?. statusCode
            val reasonPhrase = errorResponse?. reasonPhrase
            Logger.debug("onReceivedHttpError ${request} ${errorResponse} ${statusCode} ${reasonPhrase}")
            super.onReceivedHttpError(view, request, errorResponse)
        } else {
            super.onReceivedHttpError(view, request, errorResponse)
        }
    }

    /**
     * Every kind falls through to the superclass, whose default cancels the load; kind 0 only logs
     * the error first.
     */
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        if (kind == 0) {
            Logger.debug("onReceivedSslError $error")
            super.onReceivedSslError(view, handler, error)
        } else {
            super.onReceivedSslError(view, handler, error)
        }
    }

    /**
     * Older string overload. The captcha branch always returns false, so the WebView keeps loading
     * the URL even after handleCaptchaUrl has acted on it.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = if (kind == 0) {
        handlePaymentUri(Uri.parse(url))
    } else if (kind == 1) {
        handleWebUrl(url)
    } else {
        handleCaptchaUrl(url)
        false
    }

    // для нового интерфейса
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean = if (kind == 0) {
        // On the payment screen a missing request or URL yields false and the page loads normally;
        // kinds 1 and 2 instead require a non-null request.
        val uri = request?. url
        uri != null && handlePaymentUri(uri)
    } else if (kind == 1) {
        val url = request!!. url. toString()
        handleWebUrl(url)
    } else {
        val uri = request!!. url. toString()
        handleCaptchaUrl(uri)
        false
    }


    fun handlePaymentUri(uri: Uri): Boolean {
        val activity = owner as OnlinePaymentActivity
        Logger.debug("loading url " + uri)

        val uriStr = uri.toString()
        // A URL containing the return path anywhere ends the payment flow: the page is not loaded
        // and startStatusCheck is called instead.
        if (uriStr. contains("/payments/return")) {
            activity.startStatusCheck()
            return true
        }

        // Ссылки не на http(s) открываем во внешнем приложении
        if (uri.scheme != "https" && uri.scheme != "http") {
            if (uri.scheme == "intent") {
                // Clearing component and selector and adding CATEGORY_BROWSABLE means the parsed
                // intent can match only activities that accept browsable links, not a class named
                // inside the URL.
                val intent = Intent. parseUri(uri.toString(), Intent. URI_INTENT_SCHEME)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                try {
                    activity. startActivity(intent)
                    // startStatusCheck runs only if the launch succeeded; if no app handles the
                    // intent, the exception is logged and the URL is still reported as handled.
                    activity. startStatusCheck()
                } catch (e: ActivityNotFoundException) {
                    Logger.tree.warn(e)
                }
                return true
            }
            try {
                // Any other non-http scheme is opened with ACTION_VIEW; among these, only URLs
                // containing qr.nspk.ru also start the status check. Failure to launch is logged
                // and still returns true.
                val intent = Intent(Intent.ACTION_VIEW, uri)
                activity.startActivity(intent)
                if (uriStr.contains("qr.nspk.ru"))
                    activity.startStatusCheck()
            } catch (e: ActivityNotFoundException) {
                Logger.tree.warn(e)
            }
            return true
        }
        // Иначе ничего не делаем - разрешаем загрузку страницы
        return false
    }

    /**
     * Returns nothing because the caller always lets the WebView load the URL; this method only
     * reacts to the two terminal captcha URLs and hides the captcha container for both.
     */
    fun handleCaptchaUrl(url: String) {
        val viewHolder = owner as WebViewHolder

        val errorHandler = viewHolder.errorHandler as WebErrorHandler
        val authBinding = viewHolder.binding as AuthBinding

        Logger.debug("tryOverrideUrlLoading $url")
        // Капча пройдена: токен передаётся в конце ссылки
        if (url.startsWith("https://terms.service.example/success?token=")) {
            (authBinding.container as FrameLayout).visibility = View.GONE
            // Everything after the prefix is the token, so ...success?token=abc123 gives abc123.
            // It is passed along with the phone digits from the auth activity reached through the
            // error handler.
            val token = url.substring("https://terms.service.example/success?token=".length)
            val authActivity = errorHandler. activity
            authActivity.presenter. onCaptchaToken(authActivity.getPhoneDigits(), token)
        }
        // Exact match only: the error URL with a query string or a trailing slash is not
        // recognised.
        if (url == "https://terms.service.example/error") {
            (authBinding.container as FrameLayout).visibility = View.GONE
            errorHandler.handleError()
        }
    }

    fun handleWebUrl(url: String): Boolean {
        val activity = owner as WebViewActivity
        Logger.debug("tryOverrideUrlLoading $url")

        // tel: and mailto: links go to external apps through activityLauncher and return true so
        // the WebView does not try to load them; every other URL returns false and loads in place.
        if (url.startsWith("tel:")) {
            // если tel: - запускаем звонилку, сам не звоню
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
            activity.activityLauncher.launch(intent)
            return  true

        } else if (url.startsWith("mailto:")) {
            // For example, mailto:abc gives the email abc, which goes into both the data URI and
            // EXTRA_EMAIL. Any query part such as ?subject= stays inside that string.
            val email = url. substring("mailto:". length)
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:$email")
                putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            }
            // Открыть мейлер
            activity.activityLauncher.launch(intent)
            return  true
        }
        return  false
    }
}
