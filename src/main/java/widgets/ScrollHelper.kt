/*
 * Recomputes the bottom view's elevation on every scroll and every layout of the root. It is 8 dp
 * while any other direct child can still scroll down, and zero otherwise.
 */
package widgets

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children

/** Lifts the bottom panel above the content while more content lies under it. */
class ScrollHelper(activity: Activity, private val bottomView: View, private val root: View) {
    private val elevation = 8 * activity.resources.displayMetrics.density

    init {
        root.viewTreeObserver.addOnScrollChangedListener { update() }
        root.viewTreeObserver.addOnGlobalLayoutListener { update() }
    }

    private fun update() {
        // Only direct children are checked, and a root that is not a ViewGroup always yields no
        // elevation.
        val more = (root as? ViewGroup)?.children?.any { it !== bottomView && it.canScrollVertically(1) } == true
        bottomView.elevation = if (more) elevation else 0f
    }
}
