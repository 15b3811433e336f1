/*
 * Loads a URL from the intent into a WebView with JavaScript enabled; separate client classes
 * supply the page and chrome callbacks. Back navigation walks the page history before leaving the
 * screen. Binding looks up the layout's views once, after setContentView.
 */
package com.telvavik.deliveryguru.ui.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import app.payment.web.ActivityWebChromeClient
import app.payment.web.ActivityWebViewClient
import base.DrawerActivity
import com.telvavik.deliveryguru.R

/** An in-app web page (extras PARAM_URL, PARAM_TITLE); with no url the page stays blank. */
class WebViewActivity : DrawerActivity() {
    lateinit var binding: Binding

    /**
     * Must be built after setContentView, because it finds its views by id under the content root.
     */
    class Binding(root: View) {
        val webView: WebView = root.findViewById(R.id.web_view)
        val progressBar: ProgressBar = root.findViewById(R.id.progress_bar)
        val secondaryProgressBar: ProgressBar = root.findViewById(R.id.secondary_progress_bar)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        binding = Binding(findViewById(android.R.id.content))
        intent.getStringExtra("PARAM_TITLE")?.let { title = it }
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.webViewClient = ActivityWebViewClient(1, this)
        binding.webView.webChromeClient = ActivityWebChromeClient(this, 1)
        val url = intent.getStringExtra("PARAM_URL")
        // Only a non-empty url is loaded; otherwise the secondary progress bar is hidden.
        if (url.isNullOrEmpty()) binding.secondaryProgressBar.visibility = View.GONE else binding.webView.loadUrl(url)
    }

    /** Back goes back in the page history first. */
    override fun handleBack() = if (binding.webView.canGoBack()) binding.webView.goBack() else super.handleBack()

    companion object {
        // title defaults to null. url has no default, so when title is left out, url must be
        // passed by name.
        fun newIntent(context: Context, title: String? = null, url: String?): Intent =
            Intent(context, WebViewActivity::class.java).putExtra("PARAM_TITLE", title).putExtra("PARAM_URL", url)
    }
}
