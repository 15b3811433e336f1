// Stand-in for daimajia swipelayout's RecyclerSwipeAdapter (the real one extends the old support RecyclerView.Adapter).
package swipeadapters

import androidx.recyclerview.widget.RecyclerView
import com.telvavik.deliveryguru.R

/**
 * Keeps no open or closed state for its rows and gives every row one fixed swipe layout id, where
 * daimajia's adapter tracks open rows and leaves that id abstract.
 */
abstract class SwipeRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /** The id of the row's SwipeLayout; every row of the app's swipe lists uses swipe_layout. */
    open fun getSwipeLayoutResourceId(position: Int): Int = R.id.swipe_layout
}
