/*
 * Re-checks the sign-in buttons whenever the phone text changes and again when the keyboard hides;
 * the keyboard showing does nothing.
 */
package authflow

import com.telvavik.deliveryguru.ui.auth.AuthActivity
import widgets.PhoneTextChangedListener

class AuthTextListener(val activity: AuthActivity) : PhoneTextChangedListener {
    override fun onPhoneChanged(text: String) {
        activity.updateButtonsState()
    }

    /** Called by KeyboardVisibility when the keyboard closes, i.e. typing is done. */
    fun onKeyboardVisibilityChanged(visible: Boolean) {
        if (!visible) {
            activity.updateButtonsState()
        }
    }
}
