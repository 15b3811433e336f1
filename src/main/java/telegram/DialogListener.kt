/*
 * One object can serve as both the button listener and the cancel listener of a dialog. Both
 * callbacks ignore the dialog and the button index and only finish the activity.
 */
package telegram

import android.content.DialogInterface
import com.telvavik.deliveryguru.ui.auth.TelegramAuthActivity

/** 0 the error dialog's button, 1 its cancel: either way the telegram screen closes without a result. */
class DialogListener(val activity: TelegramAuthActivity, val kind: Int) : DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.finish()
    }

    override fun onCancel(dialog: DialogInterface?) {
        activity.finish()
    }
}
