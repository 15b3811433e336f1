/*
 * Refreshes the buttons only when a field loses focus. Gaining focus does nothing, and kind is not
 * read.
 */
package authflow

import android.view.View
import com.telvavik.deliveryguru.ui.auth.AuthActivity

/** Kind 0 textInput, 1 phoneInput: leaving a field re-checks what it entered. */
class AuthFocusListener(val activity: AuthActivity, val kind: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (!hasFocus) {
            activity.updateButtonsState()
        }
    }
}
