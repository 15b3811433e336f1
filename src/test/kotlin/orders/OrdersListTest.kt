/*
 * Robolectric tests of the orders list and of a single order's screen against AppStart's server:
 * deleting a row, answering the rating prompt, and the labels, the fee explanation and the
 * notification-settings link on the details. open signs in, starts the activity named in the
 * intent and waits for a ready text. click finds a shown text in the newest window that has it and
 * taps its nearest ancestor with a click listener. The server's orders list is both the seeded
 * data and where the tests read back deletions and ratings.
 */
package orders

import android.app.NotificationManager
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.cartmanager.Discount
import com.telvavik.deliveryguru.data.api.models.Order
import com.telvavik.deliveryguru.ui.order.OrderActivity
import com.telvavik.deliveryguru.ui.orders.OrdersActivity
import com.telvavik.deliveryguru.utils.AppPreferences
import java.math.BigDecimal
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import server.StubData
import start.AppStart

@RunWith(RobolectricTestRunner::class)
class OrdersListTest {
    private val app = AppStart()
    private val orders get() = app.server.data.orders
    private val ctx get() = RuntimeEnvironment.getApplication()

    @After fun stop() = app.stop()

    /** Signs in as a successful verify does, opens the screen and waits for [ready]. */
    private fun <T : android.app.Activity> open(intent: Intent, ready: String): T {
        // The token is stored before the screen opens, so its requests go out signed in.
        AppPreferences.authToken = app.server.data.newSession(StubData.PHONE)
        @Suppress("UNCHECKED_CAST")
        return app.open(Class.forName(intent.component!!.className) as Class<T>, intent).also { app.texts { ready in it } }
    }

    /**
     * The list counts as loaded once order A-2's number is shown.
     */
    private fun list() = open<OrdersActivity>(Intent(ctx, OrdersActivity::class.java), "№ A-2")

    /** Clicks the view showing [text] in the topmost window that has it. */
    private fun click(text: String) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text && v.isShown) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Windows are searched newest first, so a dialog's button wins; firstNotNullOf throws when
        // no window shows the text.
        var v = ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").reversed().firstNotNullOf { find(it) }
        // Climbs to the first view with a click listener; reaching the root without one makes the
        // cast fail.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    @Test fun swipeDeleteHidesOrderAndDropsRow() {
        // The first row holds order A-2, index 1 in the server's list.
        list().findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).findViewById<View>(R.id.remove_button).performClick()
        app.texts { "Delete order?" in it }
        click("Delete")
        assertTrue("№ A-2" !in app.texts { "№ A-2" !in it })
        // A-2 left the list because the server now marks it hidden, while A-1 is still shown.
        assertTrue(orders[1].hidden && "№ A-1" in app.screenTexts())
    }

    @Test fun ratingPromptSendsRating() {
        val screen = list()
        // The prompt's first child is a ViewPager2, whose first child is its internal RecyclerView
        // of rating cards.
        val cards = (screen.findViewById<ViewGroup>(R.id.rating_prompt).getChildAt(0) as ViewPager2).getChildAt(0) as RecyclerView
        app.texts { cards.childCount > 0 }
        cards.getChildAt(0).performClick()
        app.texts { screen.getString(R.string.orders_rate) in it }
        click(screen.getString(R.string.orders_rate))
        app.texts { orders[0].order.rating != null }
        assertEquals(5, orders[0].order.rating)
        // The rated order comes back carrying its rating and is not asked for again.
        screen.loadData()
        app.texts { !screen.findViewById<View>(R.id.rating_prompt).isShown }
        assertTrue(!screen.findViewById<View>(R.id.rating_prompt).isShown)
    }

    @Test fun detailsLabelItemsTotalPeopleAndCertificate() {
        AppPreferences.personCountEnabled = true
        // Gives the first order a discount, three people and a 500 certificate, so each labelled
        // line has a value; the People line also needs personCountEnabled.
        orders[0].order = orders[0].order.copy(discounts = listOf(Discount("Promo", 10)), peopleCount = 3, certificate = Order.Certificate(BigDecimal(500)))
        open<OrderActivity>(OrderActivity.newIntent(ctx, 1), "Margherita")
        val shown = app.screenTexts()
        assertTrue(shown.toString(), shown.containsAll(listOf("Items", "Total", "People", "Certificate")))
    }

    @Test fun detailsExplainServiceFeeAndOpenNotificationSettings() {
        orders[0].order = orders[0].order.copy(serviceFee = BigDecimal(49), serviceFeeDescription = "Pays couriers")
        // Turns the app's notifications off, the case in which the disabled message shows and
        // links to the settings.
        shadowOf(ctx.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val screen = open<OrderActivity>(OrderActivity.newIntent(ctx, 1), "Margherita")
        screen.findViewById<View>(R.id.service_fee_info).performClick()
        assertTrue("Pays couriers" in app.texts { "Pays couriers" in it })
        screen.findViewById<View>(R.id.notifications_disabled_message).apply { assertTrue(isShown) }.performClick()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(screen).nextStartedActivity?.action)
    }
}
