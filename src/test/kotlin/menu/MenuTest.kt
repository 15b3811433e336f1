/*
 * Robolectric tests of the menu, brand list and address picker screens, and of the preferences
 * they read. The file-level find and tap helpers locate a shown text in one view tree or, newest
 * window first, in every open window, then click its nearest clickable ancestor; opened names the
 * activity that a screen started. Each MenuTest starts from cleared preferences with brand 1
 * chosen, shapes the server data or the preferences, opens a screen and checks what it shows,
 * stores or starts. SettingsTest needs no server: it writes through AppPreferences and reads the
 * values back.
 */
package menu

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.core.view.isVisible
import carts.addLine
import carts.reloadEntries
import com.telvavik.deliveryguru.App
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.PaymentMethod
import com.telvavik.deliveryguru.data.api.models.WorkingHour
import com.telvavik.deliveryguru.data.api.models.geo.GeoCodeReverseResponse
import com.telvavik.deliveryguru.entity.OrderDetails
import com.telvavik.deliveryguru.entity.ShippingType
import com.telvavik.deliveryguru.ui.addresspicker.AddressPickerActivity
import com.telvavik.deliveryguru.ui.brands.BrandsActivity
import com.telvavik.deliveryguru.ui.cart.CartActivity
import com.telvavik.deliveryguru.ui.menu.MenuActivity
import com.telvavik.deliveryguru.ui.orders.OrdersActivity
import com.telvavik.deliveryguru.ui.widget.CounterView
import com.telvavik.deliveryguru.utils.AppPreferences as Prefs
import com.telvavik.deliveryguru.utils.BasePreferences
import com.telvavik.deliveryguru.utils.Currency
import java.time.Duration
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers.getField
import picker.PickerMode
import start.AppStart

/**
 * Depth-first search for a view whose text equals text exactly; a view that is not VISIBLE is
 * skipped with its whole subtree, and the first match in child order wins.
 */
private fun find(v: View, text: String): View? = when {
    v.visibility != View.VISIBLE -> null
    v is TextView && v.text?.toString() == text -> v
    v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
    else -> null
}

/** Taps the clickable view around [text] within [root], else in the topmost window. */
private fun AppStart.tap(text: String, root: View? = null) {
    // With root given only that tree is searched; otherwise every window root, the newest first,
    // so a dialog's text wins over the same text behind it.
    fun hit() = (root?.let(::listOf) ?: getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").reversed())
        .firstNotNullOfOrNull { find(it, text) }
    texts { hit() != null }
    var v = hit()
    // Climbs from the matched text to its first clickable ancestor; if none is clickable v ends
    // null and the !! below fails the test.
    while (v != null && !v.isClickable) v = v.parent as? View
    v!!.performClick()
}

/**
 * Pops the next intent the activity started and names its target class; with no intent queued it
 * throws, failing the test.
 */
private fun opened(a: Activity) = shadowOf(a).nextStartedActivity.component!!.className

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    private val app = AppStart()

    // A returning user: the first brand is already chosen.
    @Before fun clear() { Prefs.sharedPreferences.edit().clear().commit(); Prefs.selectedBrandId = 1 }
    @After fun stop() = app.stop()

    /**
     * Returns the menu screen only once the first dish's name is shown, so the menu has loaded.
     */
    private fun menu() = app.open(MenuActivity::class.java).also { app.texts { "Margherita" in it } }

    private fun picker(mode: PickerMode) =
        app.open(AddressPickerActivity::class.java, AddressPickerActivity.newIntent(RuntimeEnvironment.getApplication(), mode))

    private fun MenuActivity.overlays(): List<String> {
        // Runs pending main-looper work first, so fragment transactions queued by the last click
        // or back press are applied before the tags are checked; the result keeps the listed
        // order.
        shadowOf(Looper.getMainLooper()).idle()
        return listOf("TAG_MENU_GROUP_FRAGMENT", "TAG_ITEM_SEARCH_FRAGMENT").filter(::isFragmentShown)
    }

    @Test
    fun categoriesCloseOnGroupTapAndBackClosesCategoriesSearchScreen() {
        val a = menu()
        val bar = a.binding.toolbarLayout
        // The toolbar's navigation icon is its only ImageButton child; tapping it opens the
        // categories overlay.
        val nav = (0 until bar.toolbar.childCount).map(bar.toolbar::getChildAt).first { it is ImageButton }
        nav.performClick()
        assertEquals(listOf("TAG_MENU_GROUP_FRAGMENT"), a.overlays())
        app.tap("Special", a.supportFragmentManager.findFragmentByTag("TAG_MENU_GROUP_FRAGMENT")!!.requireView())
        assertEquals(listOf<String>(), a.overlays())
        nav.performClick()
        // Called only to idle the looper, so the reopened categories are in place before back is
        // pressed.
        a.overlays()
        a.onBackPressedDispatcher.onBackPressed()
        bar.titleLayout.performClick()
        assertEquals(listOf("TAG_ITEM_SEARCH_FRAGMENT"), a.overlays())
        a.onBackPressedDispatcher.onBackPressed()
        assertEquals(listOf<String>(), a.overlays())
        assertTrue(bar.titleLayout.isShown && !a.isFinishing)
        // With no overlay left, back reaches the activity and finishes it.
        a.onBackPressedDispatcher.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun cartViewOpensCart() {
        val a = menu()
        a.binding.toolbarLayout.cartView.performClick()
        assertEquals(CartActivity::class.java.name, opened(a))
    }

    @Test
    fun deliveryInPickupOnlyRegionOffersPickup() {
        // Region 2 with a chosen delivery address is the pickup-only case, in which the menu
        // offers a switch to pickup.
        Prefs.geoRegionId = 2
        Prefs.addressSelected = true
        Prefs.orderDetails = OrderDetails().apply { shippingType = ShippingType.DELIVERY }
        val a = menu()
        app.tap(a.getString(R.string.action_switch_to_pickup))
        assertEquals(PickerMode.PICKUP, shadowOf(a).nextStartedActivity.getSerializableExtra("PARAM_MODE"))
    }

    @Test
    fun closedRegionWarnsOnceOfferingPreorder() {
        // Hours are written as clock times at UTC+3, each day from two to three hours ahead: at
        // 10:00 the window is 12:00 to 13:00. Every weekday 1 to 7 is therefore closed now, and
        // the menu warns and offers preorder.
        val now = DateTime.now(DateTimeZone.forOffsetHours(3))
        val r = app.server.data.regions[0]
        app.server.data.regions[0] = r.copy(shippingMethods = r.shippingMethods.map { m -> m.copy(workingHours =
            (1..7).map { WorkingHour(it, now.plusHours(2).toString("HH:mm"), now.plusHours(3).toString("HH:mm"), "Closed", "", "Preorder") }) })
        Prefs.addressSelected = true
        Prefs.orderDetails = OrderDetails().apply { shippingType = ShippingType.DELIVERY }
        menu()
        // workingHoursDialogShown set to true is what keeps the warning to one showing.
        assertTrue("Preorder" in app.texts { "Preorder" in it } && Prefs.workingHoursDialogShown)
    }

    @Test
    fun menuLoadErrorRetries() {
        // Without brand 1's menu the load fails with the server's error text; putting the menu
        // back lets the retry succeed.
        val pizza = app.server.data.menus.remove(1)!!
        val a = app.open(MenuActivity::class.java)
        app.texts { "No brand 1" in it }
        app.server.data.menus[1] = pizza
        app.tap(a.getString(R.string.s_retry))
        assertTrue("Margherita" in app.texts { "Margherita" in it })
    }

    @Test
    fun brandsShowTextHeadersAndOpenABrand() {
        val a = app.open(BrandsActivity::class.java)
        // Brand headers must render as text, so no shown text may be a raw link.
        assertTrue(app.texts { "Sushi Bar" in it }.none { it.startsWith("http") })
        app.tap("Sushi Bar")
        assertEquals(2 to MenuActivity::class.java.name, Prefs.selectedBrandId to opened(a))
    }

    @Test
    fun deliveryAddressInsideAZoneIsSavedAndOutsideIsRefused() {
        // The camera starts on the zone's centre, nearest to Tverskaya.
        val a = picker(PickerMode.DELIVERY)
        app.texts { a.binding.btnConfirmAddress.isEnabled }
        // A progress colour with non-zero alpha means the address field's progress indicator is
        // drawn visibly.
        assertTrue(android.graphics.Color.alpha(a.binding.addressInputLayout.progressView.progressColor) > 0)
        a.binding.btnConfirmAddress.performClick()
        app.texts { a.isFinishing }
        assertEquals(MenuActivity::class.java.name, opened(a))
        assertEquals(ShippingType.DELIVERY to "Tverskaya", Prefs.orderDetails.shippingType to Prefs.orderDetails.address!!.street)

        // The new reverse-geocoding entry lies at latitude 50, longitude 30, outside the zone;
        // fromLngLat below takes longitude first, so (30.0, 50.0) is that same spot.
        app.server.data.geocoding += GeoCodeReverseResponse("Kyiv", "Far Lane", "1", 50.0, 30.0)
        val b = picker(PickerMode.DELIVERY)
        app.texts { b.binding.btnConfirmAddress.isEnabled }
        // A pan arrives as a main-thread message; the camera then settles.
        b.binding.mapView.post { b.binding.mapView.getMapboxMapDeprecated().setCamera(CameraOptions.Builder().center(Point.fromLngLat(30.0, 50.0)).zoom(15.0).build()) }
        app.texts { "Far Lane 1, Kyiv" in it }
        b.binding.btnConfirmAddress.performClick()
        val refusal = b.getString(R.string.title_region_not_available, "Central")
        // The refusal names the region, the screen stays open and the stored address is still the
        // first one.
        assertTrue(refusal in app.texts { refusal in it } && !b.isFinishing && Prefs.orderDetails.address!!.street == "Tverskaya")
    }

    @Test
    fun tappedMarkerCardProceedsWithThatPickupPoint() {
        val a = picker(PickerMode.PICKUP)
        // The marker manager is a private field of the activity, read by reflection so a marker
        // can be clicked as a map tap would.
        val markers = getField<PointAnnotationManager>(a, "markerManager")
        // Both pickup points must be on the map before the second one is clicked; its card's
        // proceed button then stores that point.
        app.texts { markers.annotations.size == 2 }
        markers.click(markers.annotations[1])
        app.tap(a.getString(R.string.proceed_to_menu))
        val point = Prefs.orderDetails.pickupPoint!!
        assertEquals(ShippingType.PICKUP, Prefs.orderDetails.shippingType)
        assertEquals("Station" to 55.776, point.name to point.location!!.latitude)
        assertEquals(MenuActivity::class.java.name, opened(a))
    }

    @Test
    fun regionChosenFromTheListIsConfirmedAndStored() {
        // A stored pickup point that belongs to the current region, which choosing another region
        // must drop.
        Prefs.orderDetails = OrderDetails().apply { shippingType = ShippingType.PICKUP; pickupPoint = OrderDetails.PickupPoint().apply { id = 1 } }
        val a = picker(PickerMode.PICKUP)
        app.texts { "Central" in it }
        a.binding.btnRegion.performClick()
        app.tap("Riverside")
        app.tap(a.getString(R.string.action_yes))
        app.texts { a.binding.btnRegion.text == "Riverside" }
        // The warning tells of this reset.
        assertEquals(2L to null, Prefs.geoRegionId to Prefs.orderDetails.pickupPoint)
        // With the shipping choice reset, the menu asks again for delivery or pickup.
        menu()
        assertTrue("Choose delivery or pickup" in app.texts { "Choose delivery or pickup" in it })
    }

    @Test
    fun myLocationAsksForThePermissionThenCentersThere() {
        val a = picker(PickerMode.DELIVERY)
        app.texts { a.binding.btnConfirmAddress.isEnabled }
        a.binding.btnMyLocation.performClick()
        app.texts { shadowOf(a).lastRequestedPermission != null }
        val perms = shadowOf(a).lastRequestedPermission.requestedPermissions
        val lm = a.getSystemService(LocationManager::class.java)
        // Location is turned on and a GPS fix at 55.7, 37.5 is fed in; the camera must move to
        // this position.
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 55.7; longitude = 37.5 })
        // Grants exactly the permission names that Robolectric recorded as requested.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*perms)
        // An IntArray of zeros reads as every permission granted, since
        // PackageManager.PERMISSION_GRANTED is 0.
        a.onRequestPermissionsResult(1, perms, IntArray(perms.size))
        // Runs main-thread work due within the next three seconds, so the location result and the
        // camera move have completed before the camera is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(55.7, a.binding.mapView.getMapboxMapDeprecated().cameraState.center.latitude(), 1e-9)
        assertFalse(a.getString(R.string.title_location_disabled) in app.screenTexts())
    }

    @Test
    fun launcherDrawerOpensOrdersButNotItsOwnMenu() {
        // With only one brand left, the drawer's menu row stands for this very screen.
        app.server.data.brands.removeAt(1)
        app.launch { "Classic" in it }
        val a = app.activity as MenuActivity
        val rows = a.findViewById<ViewGroup>(R.id.items_layout)
        app.texts { rows.childCount > 0 }
        a.drawerLayout.openDrawer(GravityCompat.START, false)
        // Row 1 leads to orders; row 0 is the menu already shown, so tapping it starts nothing.
        rows.getChildAt(1).performClick()
        assertEquals(OrdersActivity::class.java.name, opened(a))
        rows.getChildAt(0).performClick()
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun screensTakeTheChosenLanguageAndTheCartBadgeShowsOnlyACount() {
        Prefs.settingsLanguage = "ar"
        val a = menu()
        assertEquals("ar", a.resources.configuration.locales[0].language)
        val cartView = a.binding.toolbarLayout.cartView
        // The badge is the cart view's second child, hidden while the cart is empty.
        val badge = cartView.getChildAt(1) as CounterView
        assertFalse(badge.isVisible)
        App.instance.appComponent.cartManager.apply { addLine(1001, 2, emptyList()); reloadEntries() }
        // The badge is read after a window-focus change on the cart view: two portions of one dish
        // must show as the bare count 2.
        cartView.onWindowFocusChanged(true)
        assertEquals("2" to true, badge.text.toString() to badge.isVisible)
    }

    @Test
    fun manifestDeclaresOnlyActivities() {
        val context = RuntimeEnvironment.getApplication()
        val names = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES).activities.map { it.name }
        // Class.forName must resolve every declared name, and each class must extend Activity.
        assertTrue(names.all { Activity::class.java.isAssignableFrom(Class.forName(it)) })
    }
}

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * No AppStart here: these tests touch only the preferences, which are cleared before each
     * test.
     */
    @Before fun clear() { Prefs.sharedPreferences.edit().clear().commit() }

    @Test
    fun typedValuesSurviveANewInstance() {
        Prefs.orderDetails = OrderDetails().apply { shippingType = ShippingType.PICKUP; changeFor = 1000 }
        Prefs.selectedBrandId = 2
        Prefs.geoRegionId = 7
        // A second BasePreferences is built on the same context and Moshi, taken from Prefs'
        // private fields, and reads each key through its own delegates, so the check goes through
        // what was stored under each key.
        val fresh = BasePreferences(getField<Context>(Prefs, "context"), getField(Prefs, "appMoshi"))
        val details: OrderDetails by fresh.classProp("ORDER_DETAILS")
        val brand: Int? by fresh.kIntNullable("selectedBrandId")
        val region: Long by fresh.kLong("GEO_REGION_ID")
        assertEquals(listOf(ShippingType.PICKUP, 1000, 2, 7L), listOf(details.shippingType, details.changeFor, brand, region))
    }

    @Test
    fun currencyFallsBackToRubAndLocaleToTheDevice() {
        // Each code is written and then currency is read: a known code in lower case still maps to
        // its currency, and an unknown one falls back to RUB.
        val codes = listOf("kgs", "XYZ", "").map { Prefs.currencyCode = it; Prefs.currency }
        assertEquals(listOf(Currency.KGS, Currency.RUB, Currency.RUB), codes)
        Prefs.language = "ky"
        // language alone decides the locale; once a settings language of de is set, the device
        // default is returned instead.
        assertEquals("ky", Prefs.locale.language)
        Prefs.settingsLanguage = "de"
        assertEquals(Locale.getDefault(), Prefs.locale)
    }

    @Test
    fun paymentResetsOnlyForCashWithChangeWhenTheTotalMoved() {
        Prefs.lastPaymentMethodPrice = 500
        Prefs.orderDetails = OrderDetails().apply { paymentMethod = PaymentMethod("cash", "Cash"); changeFor = 1000 }
        // Worked case: the method was last priced at 500 and cash needs change from 1000. A new
        // total of 650 sets the reset flag, and a total of 500 leaves it clear.
        val flags = listOf(650, 500).map { Prefs.updateResetPaymentFlag(it); Prefs.resetPaymentMethod }
        // Without a change amount the same total of 650 does not reset, so only cash with change
        // is affected.
        Prefs.orderDetails = Prefs.orderDetails.apply { changeFor = null }
        Prefs.updateResetPaymentFlag(650)
        assertEquals(listOf(true, false, false), flags + Prefs.resetPaymentMethod)
    }
}
