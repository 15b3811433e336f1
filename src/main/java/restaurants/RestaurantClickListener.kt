/*
 * Routes a screen button's click, by kind, to the activity or to its presenter.
 */
package restaurants

import android.view.View
import com.telvavik.deliveryguru.ui.restaurants.RestaurantsActivity

/** Restaurants screen buttons: 0 sort by name, 1 sort by distance, 2 open the cart. */
class RestaurantClickListener(private val activity: RestaurantsActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // An unknown kind throws on click, not when the listener is built.
        when (kind) {
            0 -> activity.setSortByName(true)
            1 -> activity.setSortByName(false)
            2 -> activity.presenter.openCart()
            else -> throw IllegalStateException("No restaurants click of kind $kind")
        }
    }
}
