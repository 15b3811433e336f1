/*
 * Looks up every view of activity_auth once, when it is built, and keeps it as a typed field. Each
 * id must exist in the inflated layout, because a missing view becomes null in a non-null field
 * and throws at construction. ToolbarLayout and ButtonBlock only wrap single views for callers
 * that expect those types. inflate creates the root with no parent, so the caller still has to
 * attach it, for example through setContentView.
 */
package bindings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.ui.widget.PhoneInputView

class AuthBinding(val root: View) {
    class ToolbarLayout(val toolbar: Toolbar)
    class ButtonBlock(val container: View)

    /**
     * The view found must be a Toolbar, or the call throws ClassCastException.
     */
    val toolbarLayout = ToolbarLayout(root.findViewById(R.id.toolbar_layout))
    val cartOrderButton = ButtonBlock(root.findViewById(R.id.cart_order_button))
    val codeContainer: ViewGroup = root.findViewById(R.id.code_container)
    val phoneContainer: View = root.findViewById(R.id.phone_container)
    val phoneInput: PhoneInputView = root.findViewById(R.id.phone_input)
    val inputLayout: View = root.findViewById(R.id.input_layout)
    val textInput: EditText = root.findViewById(R.id.text_input)
    val termsCheckBox: CheckBox = root.findViewById(R.id.terms_check_box)
    val termsText: TextView = root.findViewById(R.id.terms_text)
    val smsSubscriptionContainer: View = root.findViewById(R.id.sms_subscription_container)
    val smsSubscriptionText: TextView = root.findViewById(R.id.sms_subscription_text)
    val telegramButton: Button = root.findViewById(R.id.telegram_button)
    val smsButton: Button = root.findViewById(R.id.sms_button)
    val loginButton: Button = root.findViewById(R.id.login_button)
    val codeDescription: TextView = root.findViewById(R.id.code_description)
    val codeErrorText: TextView = root.findViewById(R.id.code_error_text)
    val codeTimer: TextView = root.findViewById(R.id.code_timer)
    val codeResend: View = root.findViewById(R.id.code_resend)
    val captchaContainer: FrameLayout = root.findViewById(R.id.captcha_container)
    val captchaWebView: WebView = root.findViewById(R.id.captcha_web_view)
    val captchaProgressBar: ProgressBar = root.findViewById(R.id.captcha_progress_bar)

    /** ActivityWebViewClient's name for the captcha overlay: the same view as captchaContainer. */
    val container: FrameLayout get() = captchaContainer

    companion object {
        /**
         * With a null parent the layout params of the root in the XML are not applied until the
         * root is attached.
         */
        fun inflate(inflater: LayoutInflater) = AuthBinding(inflater.inflate(R.layout.activity_auth, null, false))
    }
}
