/*
 * Covers the cart screen and the way into checkout against the AppStart harness: server-priced
 * totals, count editing, promo codes, repeating an order, order button states, option editing,
 * recommendations, placing cash and online orders, and checkout's closed and back paths. openCart
 * signs in, waits for the menu, sets the shipping type, adds lines, runs the before hook and opens
 * CartActivity. The view helpers walk every window, so dialogs can be read and clicked like the
 * screen itself. started waits for a queued activity start and consumes it. toCheckout and submit
 * chain the cart, checkout and confirmation dialog into a placed order.
 */
package cart

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import com.telvavik.deliveryguru.utils.ToolbarMessage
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
import storage.MenuItemModifier

@RunWith(RobolectricTestRunner::class)
class CartTest {
    private val app = AppStart()
    private val cart get() = App.instance.appComponent.cartManager

    @After fun stop() = app.stop()

    private fun views(): List<View> {
        // Collects visible views depth first. A hidden group drops its whole subtree, so texts
        // behind a closed dialog are skipped.
        fun all(v: View): List<View> = if (!v.isShown) emptyList() else listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        // Reads WindowManagerGlobal's private mViews by reflection, so views in dialog and popup
        // windows are included along with the activity's.
        return ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").flatMap { all(it) }
    }

    /**
     * Takes the last match, so a button in the most recently added window, such as a dialog, wins
     * over a same-labelled view underneath.
     */
    private fun click(text: String) = views().last { it is TextView && it.text.toString() == text }.performClick()

    private fun price(p: Int) = PriceFormatter.format(app.activity, BigDecimal(p))

    /** Signed in, menu shown, [lines] (dish id to count) in the cart, shipping [type]; then the cart screen. */
    private fun openCart(type: ShippingType, vararg lines: Pair<Long, Int>, repeat: Long = -1, shown: String = "Margherita", before: () -> Unit = {}): CartActivity {
        AppPreferences.authToken = app.server.data.newSession(StubData.PHONE)
        app.launch { "Classic" in it }
        // orderDetails is assigned back after apply, so the shipping type is stored.
        AppPreferences.orderDetails = AppPreferences.orderDetails.apply { shippingType = type }
        lines.forEach { (id, n) -> cart.addLine(id, n, emptyList()) }
        // The hook runs after the lines are added and before the screen opens, so server or cart
        // edits made there are what the screen loads.
        before()
        val a = app.open(CartActivity::class.java, Intent(app.activity, CartActivity::class.java).putExtra("PARAM_REPEAT_ORDER_ID", repeat))
        app.texts { t -> t.any { it.startsWith(shown) } }
        return a
    }

    /** Seeds working hours that exclude the present hour of the region (UTC+3). */
    private fun closeShop() {
        // The present hour at UTC+3.
        val h = org.joda.time.DateTime(org.joda.time.DateTimeZone.forOffsetHours(3)).hourOfDay
        // Open from h+1 to h+2 every weekday, wrapped with % 24. At h = 23 this gives "00:00" to
        // "01:00", which never covers the present hour.
        val closed = (1..7).map { WorkingHour(it, "%02d:00".format((h + 1) % 24), "%02d:00".format((h + 2) % 24), "Closed now") }
        // Every shipping method of every region gets these hours.
        app.server.data.regions.replaceAll { r -> r.copy(shippingMethods = r.shippingMethods.map { it.copy(workingHours = closed) }) }
    }

    /**
     * Waits until an activity start is queued on app.activity, then takes it off the queue.
     */
    private fun started(): Intent = app.texts { shadowOf(app.activity).peekNextStartedActivity() != null }.let { shadowOf(app.activity).nextStartedActivity }

    /** The order button of a pickup cart opens checkout, paid by [payment]; returns the cart and the checkout intent. */
    private fun toCheckout(payment: PaymentMethod): Pair<CartActivity, Intent> {
        // Two of dish 1001 come to 900, the total awaited below.
        val a = openCart(ShippingType.PICKUP, 1001L to 2)
        // The pickup point and payment are set after the cart opens, but before the order button
        // is pressed.
        AppPreferences.orderDetails = AppPreferences.orderDetails.apply {
            pickupPoint = OrderDetails.PickupPoint().apply { id = 1 }
            paymentMethod = payment
        }
        app.texts { price(900) in it }
        a.binding.orderButton.performClick()
        // Also asserts that the started screen is checkout, so callers get a checkout intent.
        return a to started().also { assertEquals(CheckoutActivity::class.java.name, it.component!!.className) }
    }

    private fun submit(payment: PaymentMethod): Intent {
        val checkout = app.open(CheckoutActivity::class.java, toCheckout(payment).second)
        app.texts { "About 20 min" in it }
        checkout.binding.submitButton.performClick()
        // Submit opens a confirmation dialog, and only "Confirm" places the order and starts the
        // next screen.
        app.texts { "Confirm" in it }
        click("Confirm")
        return started()
    }

    @Test
    fun opensWithServerPricesAndEditsCounts() {
        val a = openCart(ShippingType.DELIVERY, 1001L to 2, 1004L to 1)
        // 1020 of dishes: free delivery from 1000, plus the service fee 29.
        assertTrue(app.texts { price(1049) in it }.containsAll(listOf(price(1049), price(29))))
        // Child 1 of a row is the counter; within it, child 0 is minus and child 2 is plus.
        fun counter(row: Int) = (a.binding.cartList.getChildAt(row) as ViewGroup).getChildAt(1) as ViewGroup
        // Plus on the Margherita row: 3 + 1 makes a quantity of 4.
        counter(0).getChildAt(2).performClick()
        assertEquals(4, cart.totalQuantity())
        // 3 × 450 + 120 + 29 = 1499.
        app.texts { price(1499) in it }
        // Minus on a line with a count of 1 asks whether to remove it instead of going to zero.
        counter(1).getChildAt(0).performClick()
        app.texts { t -> t.any { it.contains("will be removed") } }
        click("Yes")
        assertEquals(listOf(1001L to 3), cart.entries.map { it.cartLine.itemId to it.cartLine.count })
        // 3 × 450 + 29 = 1379, and delivery stays free because 1350 is over 1000.
        assertTrue(app.texts { price(1379) in it }.contains(price(1379)))
    }

    @Test
    fun promoCodes() {
        val a = openCart(ShippingType.PICKUP, 1001L to 2)
        // Applying an empty code only shows a prompt.
        a.binding.promoApplyButton.performClick()
        assertTrue("Enter a promo code" in app.texts { "Enter a promo code" in it })
        click("OK")
        a.binding.promoInput.setText("NOPE")
        a.binding.promoApplyButton.performClick()
        assertTrue("Promo code NOPE cannot be applied" in app.texts { "Promo code NOPE cannot be applied" in it })
        click("Cancel")
        // The code is entered in lower case, yet it is stored and shown in upper case.
        a.binding.promoInput.setText("welcome10")
        a.binding.promoApplyButton.performClick()
        // 10% off 900 gives 810.
        val texts = app.texts { t -> t.any { it.startsWith("WELCOME10 ") } && price(810) in t }
        assertTrue("$texts", price(810) in texts)
        assertEquals(listOf("WELCOME10"), cart.repository.promoCodes)
        // Deleting the discount row drops the code from the repository and restores 900.
        a.binding.discountsContainer.getChildAt(0).findViewById<View>(R.id.iv_delete_discount).performClick()
        app.texts { price(900) in it }
        assertEquals(emptyList<String>(), cart.repository.promoCodes)
    }

    @Test
    fun repeatOrderRebuildsCart() {
        // No lines are added, so the cart is filled only from order 1, with 2 of dish 1001.
        val a = openCart(ShippingType.PICKUP, repeat = 1)
        app.texts { cart.entries.isNotEmpty() }
        assertEquals(listOf(1001L to 2), cart.entries.map { it.cartLine.itemId to it.cartLine.count })
        // A hint taken off the screen while it fades in ends quietly.
        ToolbarMessage(a, a.binding.root).apply { message = "hint" }.show()
        a.findViewById<ViewGroup>(android.R.id.content).run { removeViewAt(childCount - 1) }
        // Advances the main looper a second, so the fade runs out on the removed view. The test
        // passes if nothing throws.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    @Test
    fun orderButtonStates() {
        val data = app.server.data
        // Closed before the cart opens, so the screen shows the "Closed now" label.
        closeShop()
        val a = openCart(ShippingType.PICKUP, shown = "Closed now")
        assertFalse(a.binding.orderButton.isEnabled)
        // A pickup point is chosen, which brings in its minimum order.
        AppPreferences.selectedRestaurant = data.restaurants.first()
        cart.addLine(1004, 1, emptyList())
        // Lemonade at 120 is under the pickup point's minimum of 300.
        assertTrue(app.texts { "Minimum order for pickup: ${price(300)}" in it }.isNotEmpty())
        assertFalse(a.binding.orderButton.isEnabled)
        // Adding Margherita makes 120 + 450 = 570, over the minimum, so the button turns on.
        cart.addLine(1001, 1, emptyList())
        app.texts { "Checkout" in it }
        assertTrue(a.binding.orderButton.isEnabled)
    }

    @Test
    fun editModifiersShowsChoicesAndSavesIntoCart() {
        // Dish 1001 with modifier 21 already chosen.
        val a = openCart(ShippingType.PICKUP) { cart.addLine(1001, 2, listOf(MenuItemModifier(21, 1))) }
        (a.binding.cartList.getChildAt(0)).performLongClick()
        val intent = started()
        assertEquals(EditModifiersActivity::class.java.name, intent.component!!.className)
        val m = app.open(EditModifiersActivity::class.java, intent)
        app.texts { t -> t.any { it.startsWith("40 cm") } }
        // The modifier already in the cart is shown checked.
        assertTrue((views().first { it is CheckBox && it.text.startsWith("Cheese") } as CheckBox).isChecked)
        views().first { it is TextView && it.text.startsWith("40 cm") }.performClick()
        click("Select")
        // Modifier 12 is added to the existing 21 on the same line, so no new line is made.
        assertEquals(listOf(12L, 21L), cart.entries.single().cartLine.modifiers.map { it.id })
        // Hands the option screen's result to the cart, and app.activity is set back so app.texts
        // reads the cart.
        shadowOf(a).receiveResult(intent, shadowOf(m).resultCode, null)
        app.activity = a
        // 2 of dish 1001 with the chosen options come to 1400.
        assertTrue(app.texts { price(1400) in it }.contains(price(1400)))
    }

    @Test
    fun recommendedStripFollowsCart() {
        val strip = openCart(ShippingType.PICKUP, 1001L to 1).binding.recommendedView.getChildAt(0) as RecyclerView
        // Three recommendations for a cart holding only Margherita.
        app.texts { strip.childCount == 3 }
        (strip.getChildAt(2) as ViewGroup).getChildAt(1).performClick()
        assertEquals(listOf(1001L, 1004L), cart.entries.map { it.cartLine.itemId })
        // A dish in the cart leaves the strip, so the strip drops to two.
        app.texts { strip.childCount == 2 }
        assertEquals(2, strip.adapter!!.itemCount)
        // Pepperoni has option groups: its "+" opens the option screen.
        (strip.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        assertEquals(1002L, started().getLongExtra(EditModifiersActivity.PARAM_MENU_ITEM_ID, 0))
    }

    @Test
    fun cashOrderIsStoredAndShown() {
        val success = submit(PaymentMethod("cash", "Cash"))
        assertEquals(CheckoutSuccessActivity::class.java.name, success.component!!.className)
        // The last stored order is the one just placed; compareTo ignores the scale of the
        // BigDecimal.
        val order = app.server.data.orders.last().order
        assertEquals(0, BigDecimal(900).compareTo(order.totalPrice))
        app.open(CheckoutSuccessActivity::class.java, success)
        assertTrue(app.screenTexts().any { it.startsWith("Order ${order.id} is accepted") })
        // A placed order empties the cart.
        assertEquals(0, cart.totalQuantity())
    }

    @Test
    fun onlineOrderOpensPayment() {
        assertEquals(OnlinePaymentActivity::class.java.name, submit(PaymentMethod("online_card", "Card online", isOnlinePayment = true)).component!!.className)
        // Online payment opens the payment screen and leaves the order unpaid.
        assertFalse(app.server.data.orders.last().paid)
    }

    @Test
    fun invalidCartAtCheckoutGoesBackWithError() {
        val (a, intent) = toCheckout(PaymentMethod("cash", "Cash"))
        // The cart is emptied after the checkout intent is built, so checkout opens with an
        // invalid cart.
        cart.removeLines(cart.entries.map { it.cartLine })
        val checkout = app.open(CheckoutActivity::class.java, intent)
        app.texts { checkout.isFinishing }
        // Checkout finishes itself with result code 1.
        assertEquals(1, shadowOf(checkout).resultCode)
        // Handing that result and its intent back to the cart makes the cart show the error.
        shadowOf(a).receiveResult(intent, 1, shadowOf(checkout).resultIntent)
        app.activity = a
        assertTrue(app.texts { "The cart is empty" in it }.contains("The cart is empty"))
    }

    @Test
    fun hiddenDishStaysListedAndBlocksCheckout() {
        val a = openCart(ShippingType.PICKUP, 1001L to 2, 1004L to 1) {
            // Dish 1004 is both hidden and on the stop list.
            app.server.data.menus[1]!!.run { items.replaceAll { if (it.id == 1004L) it.copy(hidden = true) else it }; stopItems += 1004 }
        }
        val absent = a.getString(R.string.common_absent_label)
        val texts = app.texts { t -> t.any { it.startsWith("Lemonade") && it.endsWith(absent) } }
        assertTrue("$texts", texts.any { it.startsWith("Lemonade") && it.endsWith(absent) })
        val rows = (0 until a.binding.cartList.childCount).map { a.binding.cartList.getChildAt(it) as ViewGroup }
        val row = rows.first { (it.getChildAt(0) as TextView).text.startsWith("Lemonade") }
        // A hidden dish keeps its row, but its counter is off.
        assertFalse(row.getChildAt(1).isEnabled)
        // The long press is not handled, so no option screen can open for it.
        assertFalse(row.performLongClick())
        // The order button renders from the calculation joined with the region on the main looper, after the rows.
        app.texts { !a.binding.orderButton.isEnabled }
        assertFalse(a.binding.orderButton.isEnabled)
        a.binding.orderButton.performClick()
        assertTrue("Some dishes are unavailable" in app.texts { "Some dishes are unavailable" in it })
        // Pressing the order button only shows the message; no activity is started.
        assertEquals(null, shadowOf(a).peekNextStartedActivity())
    }

    @Test
    fun changedTotalWarnsThenContinues() {
        val a = openCart(ShippingType.PICKUP, 1001L to 2)
        app.texts { price(900) in it }
        val menu = app.server.data.menus[1]!!
        // Dish 1001 costs 500 now, while the cart still shows 900.
        menu.items[0] = menu.items[0].copy(price = BigDecimal(500))
        a.binding.orderButton.performClick()
        app.texts { "The total has changed" in it }
        click("Continue")
        // After "Continue" the warning lets checkout open at the new total.
        assertEquals(CheckoutActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun checkoutClosedAndBack() {
        val (_, intent) = toCheckout(PaymentMethod("cash", "Cash"))
        // Closed only after the checkout intent exists, so checkout itself loads the closed hours.
        closeShop()
        val c = app.open(CheckoutActivity::class.java, intent)
        app.texts { "Not available now" in it }
        val n = app.server.data.orders.size
        c.binding.submitButton.performClick()
        // Closed now and no time chosen: the order is not sent.
        assertFalse("Confirm" in app.texts(3000) { "Confirm" in it })
        assertEquals(n, app.server.data.orders.size)
        c.onBackPressedDispatcher.onBackPressed()
        // The first back press only warns and does not leave.
        assertTrue("Press back again to leave checkout" in app.texts { "Press back again to leave checkout" in it })
        assertFalse(c.isFinishing)
        c.onBackPressedDispatcher.onBackPressed()
        // A second back press closes checkout.
        assertTrue(c.isFinishing)
    }
}
