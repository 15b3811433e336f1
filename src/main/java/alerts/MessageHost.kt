/*
 * Turns an error into a modal alert: errorMapper gives the title and text, and the single OK
 * button runs the caller's action.
 */
package alerts

import base.BaseActivity
import com.telvavik.deliveryguru.R
import dialogs.DialogBuilder

/** Blocking messages of a screen: they close only through their action. */
class MessageHost(val activity: BaseActivity)

fun MessageHost.showError(error: Throwable, onAction: () -> Unit) {
    val message = activity.errorMapper.map(error)
    val builder = DialogBuilder(activity, message.title, message.message, R.drawable.ic_alert)
    /**
     * Set before build, so the built dialog cannot be dismissed by cancelling.
     */
    builder.cancelable = false
    builder.addButton(R.string.ok, onAction)
    /**
     * The screen's dialog manager shows the dialog.
     */
    activity.dialogManager.show(builder.build())
}
