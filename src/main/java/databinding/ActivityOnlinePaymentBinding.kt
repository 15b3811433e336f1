/*
 * Binding for the online payment screen: the constructor resolves the web view, the progress bar
 * and two nested groups from the inflated root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.telvavik.deliveryguru.R

/** Binding of activity_online_payment; the page progress and the loading indicator are one bar. */
class ActivityOnlinePaymentBinding(val root: View) {
    /**
     * The view with id error_info is passed straight in as ErrorInfo's toolbar, so it must itself
     * be a Toolbar.
     */
    val errorInfo = ErrorInfo(root.findViewById(R.id.error_info))
    /**
     * Row searches its image, text and button only inside the row view.
     */
    val row = Row(root.findViewById(R.id.row))
    val webView: WebView = root.findViewById(R.id.web_view)
    val progressBar: ProgressBar = root.findViewById(R.id.progress_bar)
    /**
     * A getter returning the same ProgressBar on every read, not a separate view.
     */
    val loadingIndicator: View get() = progressBar

    /** The toolbar include. */
    class ErrorInfo(val toolbar: Toolbar)

    /** The status panel shown while the payment status is checked. */
    class Row(val root: View) {
        val image: View = root.findViewById(R.id.image)
        val text: TextView = root.findViewById(R.id.text)
        val button: View = root.findViewById(R.id.button)
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityOnlinePaymentBinding(inflater.inflate(R.layout.activity_online_payment, null, false))
    }
}
