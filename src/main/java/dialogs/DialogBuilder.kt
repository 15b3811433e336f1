/*
 * Collects a dialog's content and a list of labelled actions, then builds an AppDialog fragment
 * that keeps the builder itself and draws an AlertDialog from it when created. Many setters are
 * aliases that write the same few fields. Buttons are not AlertDialog's own: create puts plain
 * Buttons in a row under the content, and every add method appends to one list, whatever its name.
 */
package dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * The app's dialog: icon, title, message, optional illustration and subtitle, and buttons in the
 * order added; every button closes the dialog, then runs its action. [mask] is the merged
 * constructor's default-argument mask: a set bit 1, 2 or 3 drops the title, message or icon.
 */
class DialogBuilder(
    private val context: Context,
    var title: CharSequence? = null,
    var message: CharSequence? = null,
    var icon: Int = 0,
    mask: Int = 0,
) {
    /**
     * Delegating to a property reference makes iconRes read and write icon itself;
     * buttonsOrientation and isCancelable below work the same way.
     */
    var iconRes by this::icon
    var imageRes = 0
    var subtitle: CharSequence? = null
    var text: CharSequence?
        get() = message
        set(value) { message = value }
    var description: CharSequence?
        get() = message
        set(value) { message = value }
    var orientation = ButtonsOrientation.HORIZONTAL
    var buttonsOrientation by this::orientation
    var cancelable = true
    /**
     * Without the rename, this setter would get the JVM name setCancelable, the same as the setter
     * of cancelable, and the two declarations would clash.
     */
    @set:JvmName("setIsCancelable")
    var isCancelable by this::cancelable
    var onCancelListener: DialogInterface.OnCancelListener? = null

    private val buttons = ArrayList<Pair<CharSequence, (DialogInterface) -> Unit>>()

    init {
        // Example: mask 6 sets bits 1 and 2, so title and message become null while icon is kept.
        if (mask and 2 != 0) title = null
        if (mask and 4 != 0) message = null
        if (mask and 8 != 0) icon = 0
    }

    fun title(res: Int) = apply { title = context.getString(res) }
    fun setTitle(res: Int) = title(res)
    fun setTitleRes(res: Int) = title(res)
    fun withTitle(res: Int) = title(res)

    fun message(res: Int) = apply { message = context.getString(res) }
    fun setMessage(res: Int) = message(res)
    fun setMessageRes(res: Int) = message(res)
    fun messageRes(res: Int) = message(res)
    fun withText(res: Int) = message(res)

    fun addButton(label: CharSequence, action: () -> Unit) = apply { buttons += label to { _: DialogInterface -> action() } }
    fun addButton(res: Int, action: () -> Unit) = addButton(context.getString(res), action)
    fun button(res: Int, action: () -> Unit) = addButton(res, action)
    fun withButton(res: Int, action: () -> Unit) = addButton(res, action)
    /**
     * The negative and positive variants all append to the same list, so buttons appear in the
     * order they were added, whatever their kind.
     */
    fun positiveButton(res: Int, action: (DialogInterface) -> Unit) = apply { buttons += context.getString(res) to action }
    fun negativeButton(res: Int, action: (DialogInterface) -> Unit) = positiveButton(res, action)
    fun positive(res: Int, action: (DialogInterface?, Int) -> Unit) = positiveButton(res) { action(it, DialogInterface.BUTTON_POSITIVE) }
    fun setPositiveButton(res: Int, action: Any) = listenerButton(res, action, DialogInterface.BUTTON_POSITIVE)
    fun setNegativeButton(res: Int, action: Any) = listenerButton(res, action, DialogInterface.BUTTON_NEGATIVE)

    /** [action] is a DialogInterface.OnClickListener or a () -> Unit. */
    private fun listenerButton(res: Int, action: Any, which: Int) = positiveButton(res) {
        // Any other action type fails the cast with ClassCastException when the button is clicked,
        // not when it is added.
        if (action is DialogInterface.OnClickListener) action.onClick(it, which) else (action as Function0<*>).invoke()
    }

    /**
     * Each call makes a new fragment that shares this builder, so builder changes made before the
     * dialog is created still take effect.
     */
    fun build(): DialogFragment = AppDialog().also { it.builder = this }

    /** Shows the dialog now, outside the screen's queue. */
    fun show(activity: FragmentActivity) = build().show(activity.supportFragmentManager, null)

    private fun create(fragment: DialogFragment): Dialog {
        val ctx = fragment.requireContext()
        val content = LinearLayout(ctx)
        content.orientation = LinearLayout.VERTICAL
        if (imageRes != 0) content.addView(ImageView(ctx).apply { setImageResource(imageRes) })
        subtitle?.let { content.addView(TextView(ctx).apply { text = it }) }
        val row = LinearLayout(ctx)
        row.orientation = if (orientation == ButtonsOrientation.VERTICAL) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
        row.gravity = Gravity.END
        content.addView(row)
        val dialog = AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setIcon(icon).setView(content).create()
        // Buttons are added after the dialog exists, so each click can pass that dialog to its
        // action.
        for ((label, action) in buttons) row.addView(Button(ctx).apply {
            text = label
            setOnClickListener {
                // The fragment is dismissed before the action runs, so actions never have to close
                // the dialog themselves.
                fragment.dismissAllowingStateLoss()
                action(dialog)
            }
        })
        return dialog
    }

    companion object {
        val VERTICAL = ButtonsOrientation.VERTICAL
    }

    /** The fragment that hosts a built dialog. */
    class AppDialog : AppCompatDialogFragment() {
        var builder: DialogBuilder? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Recreated by the system, it lost its actions with the old screen, so it closes.
            val builder = builder ?: return dismissAllowingStateLoss().also { showsDialog = false }
            // Taken from the builder, so back presses and outside touches close the dialog only
            // when cancelable is true.
            isCancelable = builder.cancelable
        }

        /**
         * This runs only while showsDialog is on, and onCreate turns it off when the builder is
         * missing.
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = builder!!.create(this)

        override fun onCancel(dialog: DialogInterface) {
            super.onCancel(dialog)
            // The builder's listener gets the same DialogInterface the fragment was cancelled
            // with; with no builder, nothing is forwarded.
            builder?.onCancelListener?.onCancel(dialog)
        }
    }
}
