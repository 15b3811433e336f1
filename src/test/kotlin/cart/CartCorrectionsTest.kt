package cart

import android.content.Intent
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StubData
import start.AppStart

@RunWith(RobolectricTestRunner::class)
class CartCorrectionsTest {
    private val app = AppStart()
    private val cart get() = App.instance.appComponent.cartManager
    private val menu get() = app.server.data.menus[1]!!

    @After fun stop() = app.stop()

    private fun open(vararg lines: Pair<Long, Int>, before: () -> Unit = {}): CartActivity {
        AppPreferences.authToken = app.server.data.newSession(StubData.PHONE)
        app.launch { "Margherita" in it }
        AppPreferences.orderDetails = AppPreferences.orderDetails.apply { shippingType = ShippingType.PICKUP; pickupPoint = PickupPoint().apply { id = 1 }; paymentMethod = PaymentMethod("cash", "Cash") }
        lines.forEach { (id, n) -> cart.addLine(id, n, emptyList()) }
        before()
        return app.open(CartActivity::class.java, Intent(app.activity, CartActivity::class.java)).also { app.texts { t -> t.any { it.startsWith("Margherita") } } }
    }

    @Test
    fun countClampedToMax() {
        val a = open(1001L to 3) { menu.items.replaceAll { if (it.id == 1001L) it.copy(maxCount = 2) else it } }
        a.binding.orderButton.performClick()
        app.texts { "Some dishes were changed" in it }
        assertTrue(cart.cartStore.lines.map { it.count } == listOf(2))
        assertTrue(cart.entries.toSet() == cart.unavailable)
    }

    @Test
    fun removedDishListed() {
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
        menu.items.replaceAll { if (it.id == 1001L) it.copy(price = BigDecimal(500)) else it }
        c.binding.submitButton.performClick()
        val total = PriceFormatter.format(c, BigDecimal(1000))
        assertTrue(total in app.texts { total in it })
    }
}
