/*
 * Inflates the restaurant row and fills it on each bind, setting a new click listener each time so
 * that a click carries the restaurant now bound.
 */
package restaurantlist

import android.location.Location
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import callbacks.OwnerCallback
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.Restaurant
import renvetro.ClickDispatcher

/** A restaurant row: name, address and, when sorted by distance, how far away it is. */
class RestaurantViewHolder(parent: ViewGroup, val listener: OwnerCallback) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_restaurant, parent, false)) {

    fun bind(restaurant: Restaurant, location: Location?) {
        itemView.findViewById<TextView>(R.id.restaurant_name).text = restaurant.name
        itemView.findViewById<TextView>(R.id.restaurant_address).text = restaurant.address
        val point = restaurant.coordinates
        val distance = FloatArray(1)
        // distanceBetween writes metres into distance[0]; without a location or coordinates it
        // stays unset and is not read.
        if (location != null && point != null) Location.distanceBetween(location.latitude, location.longitude, point.latitude, point.longitude, distance)
        // Metres become kilometres for the string, so 2500 m is passed as 2.5; a missing location
        // or missing coordinates leave the distance blank.
        itemView.findViewById<TextView>(R.id.restaurant_distance).text =
            if (location != null && point != null) itemView.context.getString(R.string.pay_distance_km, distance[0] / 1000) else ""
        itemView.setOnClickListener(ClickDispatcher(this, 16, restaurant))
    }
}
