/*
 * Controls the sign-in code step. It watches the code field and sends a complete code for checking
 * with the phone digits and the typed name. It runs the resend countdown on the main looper and
 * focuses the field once the step's fade-in ends. startTimer posts tick each second to call itself
 * again until timerEnd passes, so timerEnd must be set before the first call.
 */
package authflow

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import bindings.AuthBinding
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.ui.auth.AuthActivity
import errors.WebErrorHandler
import holders.CodeHolder

class CodeViewController(
    val activity: AuthActivity,
    val binding: AuthBinding,
    val codeHolder: CodeHolder,
    val errorHandler: WebErrorHandler,
) {
    val context: Context = activity
    val errorText: TextView = binding.codeErrorText
    var errorShown = false
    val shakeView: View? = codeHolder.view
    val showAnimation: Animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in)
    val descriptionText: TextView = binding.codeDescription
    val inputLayout: View = binding.inputLayout
    var retrySeconds = 0
    var timerEnd = 0L
    val timerView: TextView = binding.codeTimer
    val resendButton: View = binding.codeResend
    private val handler = Handler(Looper.getMainLooper())
    private val tick = Runnable { startTimer() }

    init {
        resendButton.setOnClickListener { activity.sendAuthCode() }
        // A complete code is checked at once; there is no confirm button.
        codeHolder.setOnCodeChanged { code ->
            if (code.length == CodeHolder.CODE_LENGTH) {
                // The name is trimmed, and verifyCode uses it only when the loaded profile has no
                // name.
                activity.presenter.verifyCode(activity.getPhoneDigits(), code, binding.textInput.text.toString().trim())
            }
        }
    }

    fun isCodeScreenShown(): Boolean = binding.codeContainer.visibility == View.VISIBLE

    /** Shows the seconds left until timerEnd, once a second; at zero the resend button replaces the timer. */
    fun startTimer() {
        // Removing the pending tick first keeps only one in the queue, so calling startTimer again
        // while the countdown runs does not make it count faster.
        handler.removeCallbacks(tick)
        // Rounds up to whole seconds: 1500 ms left gives (1500+999)/1000 = 2, 1 ms gives 1, and 0
        // or less gives 0, which ends the countdown.
        val left = (timerEnd - System.currentTimeMillis() + 999) / 1000
        if (left > 0) {
            timerView.text = context.getString(R.string.auth_resend_timer, left.toInt())
            handler.postDelayed(tick, 1000)
        } else {
            // No further tick is posted here, so the countdown stays stopped until startTimer is
            // called again.
            timerView.visibility = View.GONE
            resendButton.visibility = View.VISIBLE
        }
    }

    /** After the code step has faded in, the code field gets focus and the keyboard. */
    fun onShowAnimationEnd() {
        // Returns without doing anything when the code holder has no view.
        val view = codeHolder.view ?: return
        view.requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, 0)
    }
}
