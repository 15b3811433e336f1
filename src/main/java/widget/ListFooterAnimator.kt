/*
 * Registers itself on the root's recycler view when constructed and animates the footer's vertical
 * offset from each scroll delta.
 */
package widget

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.telvavik.deliveryguru.R

/** Slides [footer] (the sort buttons) away while the list under [root] scrolls down and back when it scrolls up. */
class ListFooterAnimator(activity: Activity, private val footer: View, root: View) : RecyclerView.OnScrollListener() {

    init {
        root.findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(this)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy == 0) return
        // A downward scroll pushes the footer down by its own height, and an upward scroll returns
        // it to 0. A new animation replaces the one still running.
        footer.animate().translationY(if (dy > 0) footer.height.toFloat() else 0f).start()
    }
}
