/*
 * Shows restaurant rows from a list the screen edits directly, with an optional location passed to
 * every row when it binds.
 */
package adapters

import android.location.Location
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import callbacks.OwnerCallback
import com.telvavik.deliveryguru.data.api.models.Restaurant
import restaurantlist.RestaurantViewHolder

/** The restaurants list; with a [location] each row shows its distance. */
class RestaurantAdapter(private val listener: OwnerCallback) : RecyclerView.Adapter<RestaurantViewHolder>() {

    /**
     * The screen edits this list in place and then calls rebuild. Every element must be a
     * Restaurant, or binding fails on the cast.
     */
    val items: MutableList<Any> = ArrayList()

    /**
     * Read only at bind time, so a change takes effect after rebuild.
     */
    var location: Location? = null

    /**
     * Rebinds all rows after items or location change.
     */
    fun rebuild() = notifyDataSetChanged()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RestaurantViewHolder(parent, listener)

    override fun onBindViewHolder(holder: RestaurantViewHolder, position: Int) = holder.bind(items[position] as Restaurant, location)
}
