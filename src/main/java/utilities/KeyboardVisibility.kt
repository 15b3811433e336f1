/*
 * Reports keyboard show and hide by checking the IME inset on every global layout of the content
 * view.
 */
package utilities

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import authflow.AuthTextListener

object KeyboardVisibility {
    /** Tells listener each time the keyboard opens or closes (the IME inset appears or goes). */
    fun registerListener(activity: Activity, listener: AuthTextListener) {
        val root = activity.findViewById<View>(android.R.id.content)
        // Captured by the layout callback, this holds the last reported state, so layouts that
        // bring no change stay silent.
        var shown = false
        root.viewTreeObserver.addOnGlobalLayoutListener {
            // Null root insets count as hidden.
            val visible = ViewCompat.getRootWindowInsets(root)?.isVisible(WindowInsetsCompat.Type.ime()) == true
            if (visible != shown) {
                shown = visible
                listener.onKeyboardVisibilityChanged(visible)
            }
        }
    }
}
