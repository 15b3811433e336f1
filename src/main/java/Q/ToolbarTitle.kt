/*
 * Writes a screen title onto whichever kind of title view the layout supplies.
 */
package Q

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar

/** Toolbar title helper: a Toolbar takes the title as its title, a plain TextView as its text. */
object ToolbarTitle {
    @JvmStatic
    fun set(toolbar: View, title: String) {
        // Any other view type is left unchanged.
        when (toolbar) {
            is Toolbar -> toolbar.title = title
            is TextView -> toolbar.text = title
        }
    }
}
