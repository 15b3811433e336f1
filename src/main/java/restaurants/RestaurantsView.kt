/*
 * The screen's callbacks from RestaurantsPresenter: loading and results, location fixes and
 * errors, and opening the cart.
 */
package restaurants

import android.location.Location
import base.MvpView
import network.ListResult

interface RestaurantsView : MvpView {
    fun showRestaurants(response: ListResult)
    fun onLocationUpdate(location: Location)
    fun onLocationError(error: Throwable)
    fun openCart()
    fun showLoading()
    fun showError(e: Throwable)
}
