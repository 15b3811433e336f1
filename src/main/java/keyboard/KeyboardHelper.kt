package keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.View

/** Kind 21: tells when the soft keyboard hides; it counts as shown while it covers over a quarter of the window. */
class KeyboardHelper(private val kind: Int) {
    private var shown = false

    /** With [notifyFirst], a layout that starts without the keyboard also reports it hidden. */
    fun observe(activity: Activity, root: View, notifyFirst: Boolean, onHidden: () -> Unit) {
        var first = notifyFirst
        root.viewTreeObserver.addOnGlobalLayoutListener {
            if (activity.isFinishing) return@addOnGlobalLayoutListener
            val frame = Rect()
            root.getWindowVisibleDisplayFrame(frame)
            val height = root.rootView.height
            val open = height - frame.bottom > height / 4
            if (!open && (shown || first)) onHidden()
            shown = open
            first = false
        }
    }
}
