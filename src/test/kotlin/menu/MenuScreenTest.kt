package menu

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.ImageButton
import android.widget.TextView
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.ui.addresspicker.AddressPickerActivity
import com.telvavik.deliveryguru.ui.brands.BrandsActivity
import com.telvavik.deliveryguru.ui.cart.CartActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import picker.PickerMode
import start.AppStart

internal fun find(v: View, text: String): View? = when {
    v.visibility != View.VISIBLE -> null
    v is TextView && v.text?.toString() == text -> v
    v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
    else -> null
}

/** Taps the clickable view around [text], topmost window first. */
internal fun AppStart.tap(text: String, root: View? = null) {
    texts { text in it }
    val roots = root?.let(::listOf) ?: ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").reversed()
    var v = roots.firstNotNullOfOrNull { find(it, text) }
    while (v != null && !v.isClickable) v = v.parent as? View
    v!!.performClick()
}

@RunWith(RobolectricTestRunner::class)
class MenuScreenTest {
    private val app = AppStart()

    @Before fun clear() { AppPreferences.sharedPreferences.edit().clear().commit() }
    @After fun stop() = app.stop()

    private fun menu(): MenuActivity = app.open(MenuActivity::class.java).also { app.texts { "Margherita" in it } }

    private fun MenuActivity.shown(tag: String): Boolean { shadowOf(Looper.getMainLooper()).idle(); return isFragmentShown(tag) }

    @Test
    fun categoriesCloseOnGroupTapAndBackClosesCategoriesThenSearchThenFinishes() {
        val a = menu()
        val toolbar = a.binding.toolbarLayout.toolbar
        val nav = (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }
        nav.performClick()
        app.texts { "Cold drinks" in it }
        val overlay = a.supportFragmentManager.findFragmentByTag("TAG_MENU_GROUP_FRAGMENT")!!
        app.tap("Special", overlay.requireView())
        assertFalse(a.shown("TAG_MENU_GROUP_FRAGMENT"))
        nav.performClick()
        assertTrue(a.shown("TAG_MENU_GROUP_FRAGMENT"))
        a.onBackPressedDispatcher.onBackPressed()
        assertFalse(a.shown("TAG_MENU_GROUP_FRAGMENT"))
        a.binding.toolbarLayout.titleLayout.performClick()
        assertTrue(a.shown("TAG_ITEM_SEARCH_FRAGMENT"))
        a.onBackPressedDispatcher.onBackPressed()
        assertFalse(a.shown("TAG_ITEM_SEARCH_FRAGMENT"))
        assertEquals(View.VISIBLE, a.binding.toolbarLayout.titleLayout.visibility)
        assertFalse(a.isFinishing)
        a.onBackPressedDispatcher.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun cartViewOpensCart() {
        val a = menu()
        a.binding.toolbarLayout.cartView.performClick()
        assertEquals(CartActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun deliveryInPickupOnlyRegionOffersPickup() {
        AppPreferences.geoRegionId = 2
        AppPreferences.addressSelected = true
        AppPreferences.orderDetails = AppPreferences.orderDetails.apply { shippingType = ShippingType.DELIVERY }
        val a = menu()
        app.tap(a.getString(R.string.action_switch_to_pickup))
        val next = shadowOf(a).nextStartedActivity
        assertEquals(AddressPickerActivity::class.java.name, next.component!!.className)
        assertEquals(PickerMode.PICKUP, next.getSerializableExtra("PARAM_MODE"))
    }

    @Test
    fun menuLoadErrorRetries() {
        val pizza = app.server.data.menus.remove(1)!!
        app.open(MenuActivity::class.java)
        app.texts { "No brand 1" in it }
        app.server.data.menus[1] = pizza
        app.tap(app.activity.getString(R.string.error_occured))
        assertTrue("Margherita" in app.texts { "Margherita" in it })
    }

    @Test
    fun brandsListShowsTextHeadersAndOpensABrand() {
        val a = app.open(BrandsActivity::class.java)
        val texts = app.texts { "Sushi Bar" in it }
        assertTrue("$texts", texts.none { it.startsWith("http") })
        app.tap("Sushi Bar")
        assertEquals(2, AppPreferences.selectedBrandId)
        assertEquals(MenuActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
