/*
 * Orders restaurants by straight-line distance in metres from the given location.
 */
package restaurants

import android.content.Context
import android.location.Location
import com.telvavik.deliveryguru.data.api.models.Restaurant

/** Nearest restaurant first; those without coordinates go last. */
class RestaurantDistanceComparator(private val context: Context, private val location: Location) : Comparator<Any> {
    override fun compare(a: Any, b: Any) = distance(a).compareTo(distance(b))

    private fun distance(item: Any): Float {
        // Float.MAX_VALUE puts these last, and two restaurants without coordinates compare equal;
        // an item that is not a Restaurant throws ClassCastException.
        val point = (item as Restaurant).coordinates ?: return Float.MAX_VALUE
        val result = FloatArray(1)
        Location.distanceBetween(location.latitude, location.longitude, point.latitude, point.longitude, result)
        return result[0]
    }
}
