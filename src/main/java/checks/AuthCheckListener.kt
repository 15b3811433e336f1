/*
 * Forwards every check change on a compound button to the auth screen, which recomputes the
 * enabled state of its buttons.
 */
package checks

import android.widget.CompoundButton
import com.telvavik.deliveryguru.ui.auth.AuthActivity

/** Kind 1: the terms box gates every sign-in button. */
class AuthCheckListener(val activity: AuthActivity, val kind: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        activity.updateButtonsState()
    }
}
