/*
 * Loads the restaurants of the current region and hands the view either the last known location or
 * an error saying why there is none. Every view call is null-safe, so results that arrive after
 * the view is detached are dropped.
 */
package restaurants

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import base.BasePresenter
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.telvavik.deliveryguru.utils.AppSchedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import network.Api
import network.ListResult
import repository.RegionRepository

/** Restaurants of the chosen region, and the device location for sorting them by distance. */
class RestaurantsPresenter @Inject constructor(
    private val api: Api,
    private val regionRepository: RegionRepository,
    private val context: Context,
) : BasePresenter<RestaurantsView>() {

    fun loadRestaurants() {
        view?.showLoading()
        // The region is resolved first and its restaurants fetched next; both calls run on the io
        // scheduler, and the results reach the view on the main thread.
        disposables.add(
            regionRepository.get().flatMap { api.restaurants(it.id) }.subscribeOn(AppSchedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ view?.showRestaurants(ListResult(it.restaurants, null)) }, { view?.showError(it) })
        )
    }

    /**
     * The last known location of any provider. With location switched off the error is resolvable:
     * its resolution opens the location settings.
     */
    fun refresh() {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!manager.isLocationEnabled) {
            // FLAG_IMMUTABLE: the settings intent is fixed, and whoever sends it cannot change it.
            val settings = PendingIntent.getActivity(context, 0, Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE)
            view?.onLocationError(ResolvableApiException(Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location is off", settings)))
            return
        }
        val location = try {
            // Only the enabled providers are asked, and of their cached fixes the most recent by
            // time wins.
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            view?.onLocationError(e)
            return
        }
        // No provider has a cached fix yet, for example just after location was switched on.
        if (location != null) view?.onLocationUpdate(location) else view?.onLocationError(IllegalStateException("No location yet"))
    }

    fun openCart() {
        view?.openCart()
    }
}
