package cart

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import carts.addLine
import carts.removeLines
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.data.api.models.PaymentMethod
import com.telvavik.deliveryguru.data.api.models.WorkingHour
import com.telvavik.deliveryguru.entity.OrderDetails
import com.telvavik.deliveryguru.entity.ShippingType
import com.telvavik.deliveryguru.ui.cart.CartActivity
import com.telvavik.deliveryguru.ui.checkout.CheckoutActivity
import com.telvavik.deliveryguru.ui.checkout.CheckoutSuccessActivity
import com.telvavik.deliveryguru.ui.modifiers.EditModifiersActivity
import com.telvavik.deliveryguru.ui.onlinepayment.OnlinePaymentActivity
import com.telvavik.deliveryguru.utils.AppPreferences
import com.telvavik.deliveryguru.R
import formatting.PriceFormatter
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import server.StubData
import start.AppStart

@RunWith(RobolectricTestRunner::class)
class DbgTest {
    private val app = AppStart()
    private val cart get() = App.instance.appComponent.cartManager

    @After fun stop() = app.stop()

    private fun views(): List<View> {
        fun all(v: View): List<View> = if (!v.isShown) emptyList() else listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        return ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").flatMap { all(it) }
    }

    private fun click(text: String) = views().last { it is TextView && it.text.toString() == text }.performClick()

    private fun price(p: Int) = PriceFormatter.format(app.activity, BigDecimal(p))

    /** Signed in, menu shown, [lines] (dish id to count) in the cart, shipping [type]; then the cart screen. */
    private fun openCart(type: ShippingType, vararg lines: Pair<Long, Int>, repeat: Long = -1, shown: String = "Margherita"): CartActivity {
        AppPreferences.authToken = app.server.data.newSession(StubData.PHONE)
        app.launch { "Margherita" in it }
        AppPreferences.orderDetails = AppPreferences.orderDetails.apply { shippingType = type }
        lines.forEach { (id, n) -> cart.addLine(id, n, emptyList()) }
        val a = app.open(CartActivity::class.java, Intent(app.activity, CartActivity::class.java).putExtra("PARAM_REPEAT_ORDER_ID", repeat))
        app.texts { t -> t.any { it.startsWith(shown) } }
        return a
    }

    private fun started(): Intent = app.texts { shadowOf(app.activity).peekNextStartedActivity() != null }.let { shadowOf(app.activity).nextStartedActivity }

    /** The order button of a pickup cart opens checkout, paid by [payment]; returns the cart and the checkout intent. */
    private fun toCheckout(payment: PaymentMethod): Pair<CartActivity, Intent> {
        val a = openCart(ShippingType.PICKUP, 1001L to 2)
        AppPreferences.orderDetails = AppPreferences.orderDetails.apply {
            pickupPoint = OrderDetails.PickupPoint().apply { id = 1 }
            paymentMethod = payment
        }
        app.texts { price(900) in it }
        a.binding.orderButton.performClick()
        return a to started().also { assertEquals(CheckoutActivity::class.java.name, it.component!!.className) }
    }

    private fun submit(payment: PaymentMethod): Intent {
        val checkout = app.open(CheckoutActivity::class.java, toCheckout(payment).second)
        app.texts { price(900) in it }
        checkout.binding.submitButton.performClick()
        println("SUB " + app.texts { "Confirm" in it })
        click("Confirm")
        return started()
    }

    private fun submit2(payment: PaymentMethod): Intent {
        val checkout = app.open(CheckoutActivity::class.java, toCheckout(payment).second)
        app.texts { price(900) in it }
        checkout.binding.submitButton.performClick()
        println("SUB2 " + app.texts(5000) { "Confirm" in it })
        org.robolectric.shadows.ShadowLog.getLogs().takeLast(30).forEach { println("LOG " + it.tag + " " + it.msg + " " + it.throwable) }
        click("Confirm")
        return started()
    }
    @Test
    fun onlineOrderOpensPayment() {
        assertEquals(OnlinePaymentActivity::class.java.name, submit2(PaymentMethod("online_card", "Card online", isOnlinePayment = true)).component!!.className)
        assertFalse(app.server.data.orders.last().paid)
    }

}
