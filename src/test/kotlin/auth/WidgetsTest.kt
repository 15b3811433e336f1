/*
 * Robolectric tests drive single widgets and screens against the AppStart harness and its test
 * server: counter sizing and colour, order step labels, drawer navigation with an unread badge,
 * payment method selection, and SMS code resend. Each test first sets up AppPreferences and the
 * server's data, then opens an activity with app.open. It then polls app.texts until the expected
 * text or condition appears. A fresh AppStart is built for every test instance and stopped in
 * stop, so no server or activity state carries over between tests.
 */
package auth

import android.content.Intent
import android.view.View
import androidx.core.view.isVisible
import android.view.View.MeasureSpec.UNSPECIFIED
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.BrandsStartup
import com.telvavik.deliveryguru.data.api.models.NavigationJson
import com.telvavik.deliveryguru.data.api.models.Order
import com.telvavik.deliveryguru.entity.ShippingType
import com.telvavik.deliveryguru.ui.auth.AuthActivity
import com.telvavik.deliveryguru.ui.checkout.paymentmethod.PaymentMethodActivity
import com.telvavik.deliveryguru.ui.notifications.NotificationsActivity
import com.telvavik.deliveryguru.ui.order.OrderActivity
import com.telvavik.deliveryguru.ui.orders.OrdersActivity
import com.telvavik.deliveryguru.ui.widget.CounterView
import com.telvavik.deliveryguru.utils.AppPreferences
import notifications.NotificationsState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubData.Companion.PHONE
import server.auth
import start.AppStart

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val app = AppStart()
    /**
     * A getter, so every use reads the application Robolectric set up for the running test instead
     * of one captured at construction.
     */
    private val ctx get() = RuntimeEnvironment.getApplication()

    @After fun stop() = app.stop()

    /**
     * Stores a token the server issued for PHONE, so the screens opened afterwards load as a
     * signed-in user; call it before app.open.
     */
    private fun signIn() { AppPreferences.authToken = app.server.data.newSession(PHONE) }

    @Test fun counterIsSquareForOneDigitAndGrowsSideways() {
        // At Robolectric's default density one dp is one pixel, which is why the 20dp minimum
        // width is asserted as 20 below.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.dgCounterMinWidth, "20dp").addAttribute(R.attr.dgCounterTextPadding, "6dp").build()
        val counter = CounterView(ctx, attrs).apply { layoutParams = ViewGroup.LayoutParams(-2, -2) }
        // Reuses the one counter: it sets the text, then measures with UNSPECIFIED on both axes so
        // the view picks its own size. Each call overwrites the text of the previous one.
        fun size(count: String) = counter.apply { text = count; measure(UNSPECIFIED, UNSPECIFIED) }.let { it.measuredWidth to it.measuredHeight }
        // A single digit gives a square of the minimum width, 20 by 20.
        assertEquals(20 to 20, size("3"))
        val (two, three) = size("12") to size("128")
        // Two and three digits widen the counter while its height stays at 20, so only the width
        // follows the text length.
        assertTrue(three.first > two.first && two.second == 20 && three.second == 20)
        // The style given in XML wins; without one the counter is filled.
        val outlined = CounterView(ctx, Robolectric.buildAttributeSet().addAttribute(R.attr.dgCounterStyle, "outlined").build())
        // The outlined counter draws accent text, and the counter built without a style draws
        // white text.
        assertEquals(ctx.getColor(R.color.accent) to ctx.getColor(R.color.white), outlined.currentTextColor to counter.currentTextColor)
    }

    // Labels on every step; the last reads "In progress" until the order is finished, delivery or pickup.
    @Test fun orderStepsFollowTheStatus() {
        signIn()
        // Switches the second stored order to delivery, so the step labels are also checked for a
        // delivery order.
        app.server.data.orders[1].apply { order = order.copy(shippingMethod = Order.ShippingInfo(ShippingType.DELIVERY)) }
        val blue = ctx.getColor(R.color.blue_light)
        fun lines(id: Long) = app.open(OrderActivity::class.java, OrderActivity.newIntent(ctx, id)).let { a ->
            app.texts { "Order № A-$id" in it }
            listOf(R.id.step_line_1, R.id.step_line_3).map { a.findViewById<TextView>(it).currentTextColor == blue } to
                listOf(R.id.step_text_1, R.id.step_text_2, R.id.step_text_3, R.id.step_text_4).map { a.findViewById<TextView>(it).text.toString() }
        }
        // Order 2 is unfinished: neither step line is blue and the last label reads "In progress".
        assertEquals(listOf(false, false) to listOf("Accepted", "Cooking", "Ready", "In progress"), lines(2))
        // Order 1 is finished: both lines are blue and the last label reads "Done".
        assertEquals(listOf(true, true) to listOf("Accepted", "Cooking", "Ready", "Done"), lines(1))
    }

    @Test fun navigationShowsListedSectionsBadgeAndOpensThem() {
        signIn()
        // The "unknown" key is listed on purpose. The assertion below expects only three items in
        // the stored order, so unrecognised keys are dropped.
        AppPreferences.navigationItems = NavigationJson(listOf("menu", "orders", "unknown", "push_notifications"))
        val a = app.open(NotificationsActivity::class.java, Intent(ctx, NotificationsActivity::class.java)
            .putExtra("PARAM_NAVIGATION_MODE", NotificationsState.DRAWER))
        val items = a.findViewById<ViewGroup>(R.id.items_layout)
        // Maps f over the drawer items in child order, so results line up with the section list.
        fun <T> each(f: (View) -> T) = (0 until items.childCount).map { f(items.getChildAt(it)) }
        assertEquals(listOf("Menu", "Orders", "Notifications"), each { it.findViewById<TextView>(R.id.bottom_text).text.toString() })
        fun badges() = each { it.findViewById<View>(R.id.image_view).isVisible }
        a.updateUnreadIndicator(true)
        // The unread indicator shows only on the notifications item, the third one.
        assertEquals(listOf(false, false, true), badges())
        items.getChildAt(1).performClick()
        // nextStartedActivity also takes the start off the queue, so it can be read only once.
        assertEquals(OrdersActivity::class.java.name, shadowOf(a).nextStartedActivity?.component?.className)
    }

    @Test fun paymentButtonsShowTitleAndCheckTheChosenOne() {
        // Starts from empty preferences, so no payment method chosen earlier is still selected.
        AppPreferences.preferences.edit().clear().commit()
        signIn()
        app.launch { "Classic" in it }
        val a = app.open(PaymentMethodActivity::class.java).also { app.texts { "Card online" in it && "Cash" in it } }
        // A button counts as checked when its text view has an end drawable, which is index 2 of
        // left, top, right, bottom.
        fun checked(id: Int) = a.findViewById<View>(id).findViewById<TextView>(R.id.payment_button_text).compoundDrawables[2] != null
        a.findViewById<View>(R.id.cash).performClick()
        assertTrue(checked(R.id.cash) && !checked(R.id.online_card))
        a.findViewById<View>(R.id.online_card).performClick()
        // Choosing the other method moves the mark, so exactly one button is checked at a time.
        assertTrue(!checked(R.id.cash) && checked(R.id.online_card))
    }

    @Test fun resendAppearsAfterTimerAndSendsAgain() {
        // An empty token means signed out, so the auth screen asks for a phone number.
        AppPreferences.authToken = ""
        AppPreferences.brandsStartup = BrandsStartup(brands = app.server.data.brands)
        // Grants the SMS permission up front, before the auth screen opens.
        shadowOf(ctx).grantPermissions("android.permission.RECEIVE_SMS")
        val a = app.open(AuthActivity::class.java)
        mapOf(R.id.phone_input_text to "+$PHONE", R.id.text_input to "Ann").forEach { (id, s) -> a.findViewById<EditText>(id).setText(s) }
        // The terms box is ticked before the code is requested.
        a.findViewById<CheckBox>(R.id.terms_check_box).isChecked = true
        a.findViewById<View>(R.id.sms_button).performClick()
        app.texts { "Enter code" in it }
        val resend = a.findViewById<View>(R.id.code_resend)
        // The resend link stays hidden while the countdown runs.
        assertFalse(resend.isShown)
        app.texts(70_000) { resend.isShown } // the timer runs on the wall clock: a real minute
        // getValue throws when the map has no entry, so this line also asserts that the first
        // request reached the server.
        val sent = app.server.auth.sentAt.getValue(PHONE)
        resend.performClick()
        // Waits until the server records a newer send time for PHONE, which shows the second
        // request arrived.
        app.texts { app.server.auth.sentAt[PHONE] != sent }
        // A resend restarts the countdown, so the timer is shown and the link is hidden again.
        assertTrue(a.findViewById<View>(R.id.code_timer).isShown && !resend.isShown)
    }
}
