/*
 * Callbacks the address picker presenter drives: the region and its selector, delivery zones or
 * restaurant markers, camera moves, the address under the center, the restaurant card, and dialogs
 * for permission, location and region problems.
 */
package picker

import addressform.AddressSnapshot
import com.google.android.gms.common.api.ResolvableApiException
import com.telvavik.deliveryguru.data.api.models.GeoZonesResponse
import com.telvavik.deliveryguru.data.api.models.Region
import com.telvavik.deliveryguru.data.api.models.RestaurantFromServer
import com.telvavik.deliveryguru.data.api.models.RestaurantMarker

/** The address picker screen as its presenter sees it. */
interface AddressPickerView : base.MvpView {
    /**
     * The presenter uses centerOnLocation for the device's last known fix and moveCameraToLocation
     * for a saved address, a zone center or a marker.
     */
    fun centerOnLocation(latitude: Double, longitude: Double)
    fun showRestaurantMarkers(markers: List<RestaurantMarker>)
    fun onRestaurantLoadError(throwable: Throwable)
    fun hideRestaurantCard()
    fun onRestaurantLoaded(restaurant: RestaurantFromServer)
    fun showError(throwable: Throwable)
    fun showErrorToast()
    fun centerOnLocationDefaultZoom(latitude: Double, longitude: Double)
    fun moveCameraToLocation(latitude: Double, longitude: Double)
    fun startLocationResolution(e: ResolvableApiException)
    fun showGpsDisabledDialog()
    fun requestLocationPermission()
    fun showRegion(region: Region)
    /**
     * The presenter passes show as false when there is only one region.
     */
    fun updateRegionsButton(regions: ArrayList<Region>, show: Boolean)
    fun openMainScreen()
    fun confirmRegionChange(region: Region)
    fun showNotAvailableDialog(region: String)
    fun showWrongRegionDialog(region: String)
    fun reloadAddresses()
    fun showGeoZones(geoZonesResponse: GeoZonesResponse)
    fun setAddress(address: AddressSnapshot)
}
