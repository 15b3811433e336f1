/*
 * Finishes the given activity on every call, whatever callback object it receives.
 */
package callbacks

import android.app.Activity
import androidx.activity.OnBackPressedCallback

/** Kind 13: back or the close icon leaves the sign-in screen without a result. */
class BackPressedCallback(val kind: Int, val activity: Activity) : (OnBackPressedCallback) -> Unit {
    override fun invoke(callback: OnBackPressedCallback) {
        activity.finish()
    }
}
