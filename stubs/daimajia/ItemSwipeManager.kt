// Stand-in for daimajia swipelayout's SwipeItemRecyclerMangerImpl (single mode) on AndroidX RecyclerView.
package swipemanager

import android.view.View
import com.daimajia.swipe.SimpleSwipeListener
import com.daimajia.swipe.SwipeLayout
import swipeadapters.SwipeRecyclerAdapter

class ItemSwipeManager(private val adapter: SwipeRecyclerAdapter) {

    private val openPositions = HashSet<Int>()

    /** Every SwipeLayout bound so far, with the adapter position it shows now. */
    private val shownLayouts = HashMap<SwipeLayout, Int>()

    fun bindView(view: View, position: Int) {
        val layout = view.findViewById<SwipeLayout>(adapter.getSwipeLayoutResourceId(position))
            ?: throw IllegalStateException("can not find SwipeLayout in target view")
        if (layout !in shownLayouts) {
            layout.addSwipeListener(object : SimpleSwipeListener() {
                // Only one row stays open: opening one closes the others.
                override fun onStartOpen(layout: SwipeLayout) = closeAllExcept(layout)

                // Unlike the daimajia manager in single mode, whose onOpen also closes every other
                // row, this one only records the position and leaves the closing to onStartOpen.
                override fun onOpen(layout: SwipeLayout) {
                    openPositions.clear()
                    shownLayouts[layout]?.let { openPositions.add(it) }
                }

                override fun onClose(layout: SwipeLayout) {
                    shownLayouts[layout]?.let { openPositions.remove(it) }
                }
            })
            // A recycled row takes the open/closed state of the position it shows now, once it is laid out.
            layout.addOnLayoutListener { v ->
                if (shownLayouts[v] in openPositions) v.open(false, false) else v.close(false, false)
            }
        }
        shownLayouts[layout] = position
    }

    fun closeAllExcept(layout: SwipeLayout) {
        shownLayouts.keys.filter { it !== layout }.forEach { it.close() }
    }

    fun closeAllItems() {
        openPositions.clear()
        shownLayouts.keys.forEach { it.close() }
    }
}
