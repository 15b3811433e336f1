// Stand-in for androidx.transition's bounds helper (renamed internal).
package transition

import android.graphics.Rect
import android.view.View

class ViewBounds {
    companion object {
        /** Moves [view] to [bounds] without a layout pass, as ChangeBounds does per frame. */
        @JvmStatic
        fun applyBounds(bounds: Rect, view: View) = view.setLeftTopRightBottom(bounds.left, bounds.top, bounds.right, bounds.bottom)
    }
}
