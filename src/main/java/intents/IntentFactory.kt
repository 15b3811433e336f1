package intents

import android.content.Context
import android.content.Intent
import com.telvavik.deliveryguru.ui.webview.WebViewActivity

object IntentFactory {
    /** An in-app web page with title; flag and mask are the unused tail of the call form. */
    fun createWebIntent(context: Context, title: String, url: String, flag: Boolean = false, mask: Int = 0): Intent =
        WebViewActivity.newIntent(context, title, url)
}
