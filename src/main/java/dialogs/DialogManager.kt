/*
 * Runs a screen's dialog fragments through a first-in, first-out queue. enqueue adds a dialog and
 * shows it at once when no dialog is current. A fragment lifecycle callback sees the current
 * dialog destroyed, clears current and shows the next one. errorDialog builds error dialogs from
 * the mapped error text with one button. The confirm variant keeps its action in confirmAction
 * until confirmError runs it.
 */
package dialogs

import android.app.Dialog
import android.content.DialogInterface
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.telvavik.deliveryguru.R
import errors.ErrorMessageMapper

/** Shows a screen's dialogs one at a time (the next when the last is gone), and builds its error dialogs. */
class DialogManager(val activity: FragmentActivity) {

    private val queue = ArrayDeque<Pair<DialogFragment, String?>>()
    private var current: DialogFragment? = null
    private var confirmAction: (() -> Unit)? = null
    /**
     * Lazy, so the mapper is made only when the first error dialog is built.
     */
    private val mapper by lazy { ErrorMessageMapper(activity) }

    init {
        // false means only fragments added directly to the activity's manager are reported, which
        // covers every dialog shown here.
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                if (f === current) {
                    current = null
                    showNext()
                }
            }
        }, false)
    }

    fun show(dialog: DialogFragment) = enqueue(dialog, null)

    fun showApiError(e: Throwable, actionText: String, cancelable: Boolean, action: () -> Unit) =
        show(errorDialog(e, actionText, cancelable, action).build())
    fun show(e: Throwable, actionText: String, cancelable: Boolean, action: () -> Unit) = showApiError(e, actionText, cancelable, action)
    fun showErrorWithAction(e: Throwable, actionText: String, cancelable: Boolean, action: () -> Unit) = showApiError(e, actionText, cancelable, action)

    /** [onDismiss] runs however the dialog is closed. */
    fun showError(e: Throwable, title: String? = null, onDismiss: () -> Unit = {}) {
        val builder = errorDialog(e, activity.getString(R.string.ok), true, onDismiss)
        if (title != null) builder.title = title
        // Cancelling skips the button, so the cancel listener runs onDismiss as well; each way of
        // closing runs it once.
        builder.onCancelListener = DialogInterface.OnCancelListener { onDismiss() }
        show(builder.build())
    }

    fun error(e: Throwable) = enqueue(errorDialog(e, activity.getString(R.string.ok), true) {}.build(), errorTag(false))

    /** The confirm action runs from the button or from [confirmError], whichever comes first. */
    fun error(e: Throwable, positiveText: String, cancelable: Boolean, onPositive: () -> Unit) {
        // A later call replaces an action still waiting here, so only the newest confirm dialog's
        // action can run.
        confirmAction = onPositive
        // The button calls confirmError, which dismisses the fragment under the confirm tag again
        // and then runs the stored action.
        enqueue(errorDialog(e, positiveText, cancelable, ::confirmError).build(), errorTag(true))
    }

    fun confirmError() {
        (activity.supportFragmentManager.findFragmentByTag(errorTag(true)) as? DialogFragment)?.dismissAllowingStateLoss()
        // The field is cleared before the call, so a second confirmError does nothing, and an
        // action that calls error again keeps its new action.
        confirmAction?.also { confirmAction = null }?.invoke()
    }

    private fun errorDialog(e: Throwable, buttonText: String, cancelable: Boolean, action: () -> Unit): DialogBuilder {
        val message = mapper.map(e)
        return DialogBuilder(activity, message.title, message.message, R.drawable.ic_alert).apply {
            this.cancelable = cancelable
            addButton(buttonText, action)
        }
    }

    private fun enqueue(dialog: DialogFragment, tag: String?) {
        queue.addLast(dialog to tag)
        if (current == null) showNext()
    }

    private fun showNext() {
        val manager = activity.supportFragmentManager
        // Nothing may be added after the state is saved; the queue waits for the next show.
        if (manager.isStateSaved || manager.isDestroyed) return
        // An empty queue ends the chain; current stays null, so the next enqueue shows its dialog
        // at once.
        val (dialog, tag) = queue.removeFirstOrNull() ?: return
        current = dialog
        dialog.show(manager, tag)
    }

    companion object {
        @JvmStatic
        fun show(manager: DialogManager, dialog: DialogFragment) = manager.show(dialog)

        /** Plain dialogs (bottom sheets) are shown at once, outside the queue. */
        @JvmStatic
        fun show(manager: DialogManager, dialog: Dialog) = dialog.show()

        @JvmStatic
        fun showDialog(manager: DialogManager, dialog: DialogFragment) = manager.show(dialog)

        /** [mask] is the default-argument mask: a set bit 1 drops [title], a set bit 2 drops [onDismiss]. */
        @JvmStatic
        fun showError(manager: DialogManager, e: Throwable, title: String?, onDismiss: Any?, mask: Int) {
            // Example: mask 6 drops both, giving showError with no title and a no-op onDismiss; an
            // onDismiss that is not a Function0 is ignored too.
            val dismiss = if (mask and 4 == 0) onDismiss as? Function0<*> else null
            manager.showError(e, if (mask and 2 == 0) title else null) { dismiss?.invoke() }
        }

        fun errorTag(confirm: Boolean) = if (confirm) "TAG_ERROR_DIALOG_CONFIRM" else "TAG_ERROR_DIALOG"
    }
}
