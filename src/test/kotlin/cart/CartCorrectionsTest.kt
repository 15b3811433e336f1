/*
 * Tests what the cart does when the server's menu no longer matches the stored lines at order
 * time: counts above a new maximum, lines shown at the server's total, dishes taken off the menu,
 * and prices changed once checkout is open. The open helper signs in, waits for the menu, and sets
 * pickup at point 1 paid in cash. It then adds the lines and runs the before hook, usually an edit
 * of the server menu. Only after that does it open the cart and wait for the Margherita row, so
 * the cart holds the old state while the server holds the new.
 */
package cart

import android.content.Intent
import android.view.ViewGroup
import carts.addLine
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.PaymentMethod
import com.telvavik.deliveryguru.entity.OrderDetails.PickupPoint
import com.telvavik.deliveryguru.entity.ShippingType
import com.telvavik.deliveryguru.ui.cart.CartActivity
import com.telvavik.deliveryguru.ui.checkout.CheckoutActivity
import com.telvavik.deliveryguru.utils.AppPreferences
import formatting.PriceFormatter
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StubData
import start.AppStart
import storage.MenuItemModifier

@RunWith(RobolectricTestRunner::class)
class CartCorrectionsTest {
    private val app = AppStart()
    /**
     * Read through the app component on each use, so the cart manager belongs to the running app.
     */
    private val cart get() = App.instance.appComponent.cartManager
    private val menu get() = app.server.data.menus[1]!!

    @After fun stop() = app.stop()

    private fun open(vararg lines: Pair<Long, Int>, before: () -> Unit = {}): CartActivity {
        AppPreferences.authToken = app.server.data.newSession(StubData.PHONE)
        app.launch { "Classic" in it }
        // orderDetails is assigned back after apply, so the changed details are stored and not
        // only changed in memory.
        AppPreferences.orderDetails = AppPreferences.orderDetails.apply { shippingType = ShippingType.PICKUP; pickupPoint = PickupPoint().apply { id = 1 }; paymentMethod = PaymentMethod("cash", "Cash") }
        lines.forEach { (id, n) -> cart.addLine(id, n, emptyList()) }
        before()
        return app.open(CartActivity::class.java, Intent(app.activity, CartActivity::class.java)).also { app.texts { t -> t.any { it.startsWith("Margherita") } } }
    }

    @Test
    fun countClampedToMax() {
        // Three of dish 1001 are in the cart, while the server now allows at most two.
        val a = open(1001L to 3) { menu.items.replaceAll { if (it.id == 1001L) it.copy(maxCount = 2) else it } }
        a.binding.orderButton.performClick()
        app.texts { "Some dishes were changed" in it }
        assertTrue(cart.cartStore.lines.map { it.count } == listOf(2))
        // After the clamp to 2, every remaining entry is in the unavailable set.
        assertTrue(cart.entries.toSet() == cart.unavailable)
    }

    @Test
    fun correctedLinesStayOrderableAtServerTotal() {
        // The cart holds 6 of dish 1002 against a new maximum of 4, 3 of dish 1004, and dish 1003
        // with two modifiers.
        val a = open(1002L to 6, 1004L to 3) {
            menu.items.replaceAll { if (it.id == 1002L) it.copy(maxCount = 4) else it }
            cart.addLine(1003, 1, listOf(MenuItemModifier(12, 1), MenuItemModifier(22, 1)))
        }
        a.binding.orderButton.performClick()
        app.texts { "Some dishes were changed" in it }
        val texts = app.texts { PriceFormatter.format(a, BigDecimal(3330)) in it }
        // The screen shows the server total of 3330, and no row ends with the absent label, so
        // every corrected line is still on the menu.
        assertTrue("$texts", PriceFormatter.format(a, BigDecimal(3330)) in texts && texts.none { it.endsWith(a.getString(R.string.common_absent_label)) })
        // Child 1 of each row is its counter: all three stay editable, and the order button stays
        // on.
        assertTrue((0 until 3).all { (a.binding.cartList.getChildAt(it) as ViewGroup).getChildAt(1).isEnabled } && a.binding.orderButton.isEnabled)
        a.binding.orderButton.performClick()
        // A second press, after the corrections were accepted, goes on to checkout.
        assertEquals(CheckoutActivity::class.java.name, app.texts { shadowOf(a).peekNextStartedActivity() != null }.let { shadowOf(a).nextStartedActivity.component!!.className })
    }

    @Test
    fun removedDishListed() {
        // Dish 1004 is removed from the server menu after it was put in the cart.
        val absent = open(1001L to 2, 1004L to 1) { menu.items.removeIf { it.id == 1004L } }.getString(R.string.common_absent_label)
        assertTrue(app.texts { t -> t.any { it.startsWith("Lemonade") && it.endsWith(absent) } }.any { it.endsWith(absent) })
    }

    @Test
    fun newPricesStored() {
        val a = open(1001L to 2)
        a.binding.orderButton.performClick()
        val c = app.open(CheckoutActivity::class.java, shadowOf(a).run { app.texts { peekNextStartedActivity() != null }; nextStartedActivity })
        app.texts { "About 20 min" in it }
        app.server.data.orders.clear()
        // The price of dish 1001 changes while checkout is open.
        menu.items.replaceAll { if (it.id == 1001L) it.copy(price = BigDecimal(500)) else it }
        c.binding.submitButton.performClick()
        val total = PriceFormatter.format(c, BigDecimal(1000))
        // After submit, the screen shows 2 × 500 = 1000, so the new price reached the stored
        // order.
        assertTrue(total in app.texts { total in it })
    }
}
