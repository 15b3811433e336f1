/*
 * Casts the untyped state to Boolean?, so any other type throws ClassCastException. RESULT_OK is
 * set before finish, so the caller receives it.
 */
package callbacks

import android.app.Activity
import com.telvavik.deliveryguru.ui.auth.TelegramAuthActivity

/** Kind 15: the telegram auth state. true returns RESULT_OK, false shows the error; null is still pending. */
class ResultCallback(val kind: Int, val activity: TelegramAuthActivity) : (Any?) -> Unit {
    override fun invoke(state: Any?) {
        when (state as Boolean?) {
            true -> {
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
            false -> activity.showErrorDialog()
            null -> Unit
        }
    }
}
