/*
 * Drives the address picker map. load fetches the regions and settles on the stored or first one,
 * then, by mode, shows delivery zones or pickup restaurant markers and moves the camera or locates
 * the device. In delivery mode, each camera rest at street zoom is reverse-geocoded into the shown
 * address. confirmAddress saves that address into the stored order details only after the server
 * places it in a zone, and confirmRegion clears the old choice and loads again. All requests pass
 * through call, which subscribes on the io scheduler, delivers on the main thread and keeps the
 * subscription in disposables.
 */
package picker

import addressform.AddressSnapshot
import addressform.AddressForm
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import app.callbacks.MappingFunction
import base.BasePresenter
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.LocationJson
import com.telvavik.deliveryguru.data.api.models.Region
import com.telvavik.deliveryguru.entity.Address
import com.telvavik.deliveryguru.entity.ShippingType
import com.telvavik.deliveryguru.utils.AppPreferences
import com.telvavik.deliveryguru.utils.AppSchedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import javax.inject.Inject
import network.Api
import network.ApiException
import network.ErrorType

/** Regions, delivery zones, pickup points and the address under the map center for the picker. */
class AddressPickerPresenter @Inject constructor(private val api: Api, private val context: Context) :
    BasePresenter<AddressPickerView>() {

    /**
     * The mode of the latest load: onRegions drops a load whose mode a switch has since overtaken,
     * and onCameraIdle geocodes only in DELIVERY.
     */
    private var mode = PickerMode.DELIVERY
    /**
     * The region onRegions settled on; selectRegion compares against it, and the out-of-zone
     * dialog shows its name.
     */
    private var region: Region? = null

    /**
     * onError defaults to showError, so a failure shows the API error or a generic toast unless
     * the caller passes its own handler, as onMarkerClick does.
     */
    private fun <T : Any> Single<T>.call(onSuccess: (T) -> Unit, onError: (Throwable) -> Unit = ::showError) {
        disposables.add(subscribeOn(AppSchedulers.ioScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(onSuccess, onError))
    }

    private fun showError(e: Throwable) {
        if (e is ApiException) view?.showError(e) else view?.showErrorToast()
    }

    /** [force] also centers on the device location; [moveCamera] moves to the saved choice or the region. */
    fun load(force: Boolean, mode: PickerMode, moveCamera: Boolean) {
        this.mode = mode
        // The regions are copied into an ArrayList because updateRegionsButton takes one.
        api.regions().call({ onRegions(ArrayList(it), mode, force, moveCamera) })
    }

    private fun onRegions(regions: ArrayList<Region>, mode: PickerMode, force: Boolean, moveCamera: Boolean) {
        // The stored region id wins; when none matches, the first region is used, and an empty
        // list only shows the error toast.
        val current = regions.firstOrNull { it.id == AppPreferences.geoRegionId } ?: regions.firstOrNull() ?: return view!!.showErrorToast()
        region = current
        view?.showRegion(current)
        view?.updateRegionsButton(regions, regions.size > 1)
        // showRegion switches the mode when the region lacks it; that switch runs its own load.
        if (this.mode != mode) return
        if (!current.hasShippingMethods()) return view!!.showWrongRegionDialog(current.name.orEmpty())
        if (mode == PickerMode.DELIVERY) {
            api.geoZones(current.id).call({ zones ->
                view?.showGeoZones(zones)
                // The camera target is the saved delivery address or, failing that, the plain
                // average of the first ring of the first zone's polygon; for example, points
                // (55.0, 37.0) and (55.2, 37.4) give (55.1, 37.2).
                val saved = AppPreferences.orderDetails.address?.coordinates
                    ?: zones.zones.firstOrNull()?.polygon?.firstOrNull()?.let { ring ->
                        LocationJson(ring.sumOf { it.latitude } / ring.size, ring.sumOf { it.longitude } / ring.size)
                    }
                // When force is set, it takes precedence: the device is located and the saved
                // point is ignored.
                if (force) locate() else if (moveCamera && saved != null) view?.moveCameraToLocation(saved.latitude, saved.longitude)
            })
        } else {
            api.restaurantMarkers(current.id).call({ markers ->
                view?.showRestaurantMarkers(markers)
                // A stored pickup point that is still among the markers gets its card loaded, and
                // the camera moves to the first marker only when nothing was chosen and force is
                // off.
                val chosen = markers.firstOrNull { it.id == AppPreferences.orderDetails.pickupPoint?.id }
                if (chosen != null) onMarkerClick(chosen.id)
                if (force) locate() else if (moveCamera && chosen == null) markers.firstOrNull()?.let { view?.moveCameraToLocation(it.latitude, it.longitude) }
            })
        }
    }

    /** Without the permission it is asked for (a grant locates again); "location is off" only when it truly is. */
    private fun locate() {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        when {
            // Missing permission is checked first, then a disabled location setting; when both
            // pass, the newest last known fix among enabled providers centers the map, and nothing
            // happens if no provider has one.
            !granted -> view?.requestLocationPermission()
            !LocationManagerCompat.isLocationEnabled(manager) -> view?.showGpsDisabledDialog()
            else -> manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
                ?.let { view?.centerOnLocation(it.latitude, it.longitude) }
        }
    }

    fun onResolutionResult() = locate()

    /** The map came to rest at a new center: show the address there (delivery only, zoomed in to street level). */
    fun onCameraIdle(latitude: Double, longitude: Double, zoom: Double?) {
        // Pickup mode, a null zoom (counted as 0) and any zoom below STREET_ZOOM skip geocoding;
        // for example, zoom 11.5 does nothing.
        if (mode != PickerMode.DELIVERY || (zoom ?: 0.0) < STREET_ZOOM) return
        api.geocodeReverse(latitude, longitude).map { MappingFunction(0x0C)(it) as AddressSnapshot }.call({ view?.setAddress(it) })
    }

    fun onMarkerClick(id: Long) {
        api.restaurant(id).call({ view?.onRestaurantLoaded(it) }, { view?.onRestaurantLoadError(it) })
    }

    /** A region was picked from the list; a different one needs the user's confirmation. */
    fun selectRegion(region: Region) {
        if (region.id != this.region?.id) view?.confirmRegionChange(region)
    }

    fun confirmRegion(region: Region) {
        AppPreferences.geoRegionId = region.id
        AppPreferences.isRegionConfirmed = true
        // The old region's address and pickup point no longer apply, so delivery or pickup is chosen again.
        AppPreferences.orderDetails = AppPreferences.orderDetails.apply { address = null; pickupPoint = null; shippingType = null }
        AppPreferences.addressSelected = false
        // The reload keeps the mode and moves the camera, but force is false, so the device is not
        // located.
        load(false, mode, true)
    }

    /** Saves the shown address with the typed fields once the server places it in a delivery zone. */
    fun confirmAddress(address: AddressSnapshot?, form: AddressForm) {
        if (address == null) return view!!.showErrorToast()
        // An ADDRESS_OUT_OF_ZONE error shows the not-available dialog with the region's name;
        // other errors go to showError.
        api.checkGeozone(address.latitude, address.longitude).call({ zone ->
            AppPreferences.lastGeoZoneId = zone.id
            // A zone without a restaurant stores 0 as the restaurant id.
            AppPreferences.geoZoneRestaurantId = zone.restaurantId ?: 0
            val details = AppPreferences.orderDetails
            details.shippingType = ShippingType.DELIVERY
            // Non-empty flat, porch, floor and intercom values are formatted with their
            // FIELD_LABELS strings and joined by ", ", then the comment follows after "; ". Empty
            // parts drop out, so if nothing was typed the address comment is empty.
            val extra = listOf(form.flat, form.porch, form.floor, form.intercom).zip(FIELD_LABELS)
                .filter { it.first.isNotEmpty() }.joinToString(", ") { context.getString(it.second, it.first) }
            details.address = Address(address.city, address.street, address.building,
                LocationJson(address.latitude, address.longitude), listOf(extra, form.comment).filter { it.isNotEmpty() }.joinToString("; "))
            AppPreferences.orderDetails = details
            AppPreferences.addressSelected = true
            view?.openMainScreen()
        }, { e ->
            if (e is ApiException && e.errorType == ErrorType.ADDRESS_OUT_OF_ZONE) view?.showNotAvailableDialog(region?.name.orEmpty()) else showError(e)
        })
    }

    companion object {
        private const val STREET_ZOOM = 12.0
        /**
         * The order must match the fields zipped with it in confirmAddress: flat, porch, floor,
         * intercom.
         */
        private val FIELD_LABELS = listOf(R.string.address_flat, R.string.address_porch, R.string.address_floor, R.string.address_intercom)
    }
}
