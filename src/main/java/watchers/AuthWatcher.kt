/*
 * A text watcher that ignores the edit details and, after each change, asks the auth activity to
 * recompute the enabled state of its buttons.
 */
package watchers

import android.text.Editable
import android.text.TextWatcher
import com.telvavik.deliveryguru.ui.auth.AuthActivity

/** Kind 1: textInput must be non-blank before a code can be sent. */
class AuthWatcher(val kind: Int, val activity: AuthActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable) {
        activity.updateButtonsState()
    }
}
