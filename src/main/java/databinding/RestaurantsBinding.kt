/*
 * Binding for the restaurant list screen: resolves the toolbar group, the content frame, the
 * footer, the list and a row of sort buttons from the inflated root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.telvavik.deliveryguru.R

/** Binding of activity_restaurants. */
class RestaurantsBinding(val root: View) {
    /**
     * ToolbarLayout searches from the screen root, while ButtonRow below searches only inside
     * button_row.
     */
    val toolbar = ToolbarLayout(root)
    val frame: ViewGroup = root.findViewById(R.id.frame)
    val contentLayout: View = root.findViewById(R.id.contentLayout)
    val footer: View = root.findViewById(R.id.footer)
    val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)
    val buttonRow = ButtonRow(root.findViewById(R.id.button_row))

    class ToolbarLayout(v: View) {
        val toolbar: Toolbar = v.findViewById(R.id.toolbar)
        val iconView: View = v.findViewById(R.id.icon_view)
        val cartView: View = v.findViewById(R.id.cart_view)
    }

    class ButtonRow(val root: View) {
        val sortByNameButton: View = root.findViewById(R.id.sort_by_name_button)
        val sortByDistanceButton: View = root.findViewById(R.id.sort_by_distance_button)
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = RestaurantsBinding(inflater.inflate(R.layout.activity_restaurants, null, false))
    }
}
