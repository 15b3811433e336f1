package menu

import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.geo.GeoCodeReverseResponse
import com.telvavik.deliveryguru.ui.addresspicker.AddressPickerActivity
import com.telvavik.deliveryguru.ui.menu.MenuActivity
import com.telvavik.deliveryguru.entity.ShippingType
import com.telvavik.deliveryguru.utils.AppPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import picker.PickerMode
import start.AppStart

@RunWith(RobolectricTestRunner::class)
class AddressPickerTest {
    private val app = AppStart()

    @Before fun clear() { AppPreferences.sharedPreferences.edit().clear().commit() }
    @After fun stop() = app.stop()

    private fun picker(mode: PickerMode) =
        app.open(AddressPickerActivity::class.java, AddressPickerActivity.newIntent(RuntimeEnvironment.getApplication(), mode))

    private fun AddressPickerActivity.opened() = shadowOf(this).nextStartedActivity?.component?.className

    @Test
    fun deliveryAddressInsideAZoneIsSavedAndOutsideIsRefused() {
        // The camera lands on the zone's centre; the nearest geocoded address is Tverskaya.
        val a = picker(PickerMode.DELIVERY)
        app.texts { a.binding.btnConfirmAddress.isEnabled }
        assertEquals("Tverskaya 7, Moscow", a.binding.addressInputLayout.tvAddress.text.toString())
        a.binding.btnConfirmAddress.performClick()
        app.texts { a.isFinishing }
        assertEquals(MenuActivity::class.java.name, a.opened())
        val details = AppPreferences.orderDetails
        assertEquals(ShippingType.DELIVERY, details.shippingType)
        assertEquals("Tverskaya", details.address!!.street)
        assertTrue(AppPreferences.addressSelected)

        app.server.data.geocoding += GeoCodeReverseResponse("Kyiv", "Far Lane", "1", 50.0, 30.0)
        val b = picker(PickerMode.DELIVERY)
        app.texts { b.binding.btnConfirmAddress.isEnabled }
        // A pan arrives as a main-thread message, after which the camera settles.
        b.binding.mapView.post { b.binding.mapView.getMapboxMapDeprecated().setCamera(CameraOptions.Builder().center(Point.fromLngLat(30.0, 50.0)).zoom(15.0).build()) }
        app.texts { "Far Lane 1, Kyiv" in it }
        b.binding.btnConfirmAddress.performClick()
        app.texts { b.getString(R.string.title_region_not_available, "Central") in it }
        assertFalse(b.isFinishing)
        assertEquals("Tverskaya", AppPreferences.orderDetails.address!!.street)
    }

    @Test
    fun tappedMarkerCardProceedsWithThatPickupPoint() {
        val a = picker(PickerMode.PICKUP)
        val markers = ReflectionHelpers.getField<PointAnnotationManager>(a, "markerManager")
        app.texts { markers.annotations.size == 2 }
        markers.click(markers.annotations[1])
        app.tap(a.getString(R.string.proceed_to_menu))
        val details = AppPreferences.orderDetails
        assertEquals(ShippingType.PICKUP, details.shippingType)
        assertEquals("Station", details.pickupPoint!!.name)
        assertEquals(55.776, details.pickupPoint!!.location!!.latitude, 1e-9)
        assertEquals(MenuActivity::class.java.name, a.opened())
    }

    @Test
    fun regionChosenFromTheListIsConfirmedAndStored() {
        val a = picker(PickerMode.PICKUP)
        app.texts { "Central" in it }
        a.binding.btnRegion.performClick()
        app.tap("Riverside")
        app.tap(a.getString(R.string.action_yes))
        app.texts { AppPreferences.geoRegionId == 2L && a.binding.btnRegion.text == "Riverside" }
        assertEquals(2L, AppPreferences.geoRegionId)
        assertEquals("Riverside", a.binding.btnRegion.text.toString())
    }
}
