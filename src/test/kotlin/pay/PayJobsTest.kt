package pay

import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.ui.bonuspoints.BonusPointsHistoryActivity
import com.telvavik.deliveryguru.ui.cards.CardsActivity
import com.telvavik.deliveryguru.ui.checkout.CheckoutSuccessActivity
import com.telvavik.deliveryguru.ui.checkout.paymentmethod.PaymentMethodActivity
import com.telvavik.deliveryguru.ui.onlinepayment.OnlinePaymentActivity
import com.telvavik.deliveryguru.ui.restaurant.RestaurantActivity
import com.telvavik.deliveryguru.ui.restaurants.RestaurantsActivity
import com.telvavik.deliveryguru.utils.AppPreferences
import android.content.Intent
import adapters.RestaurantAdapter
import com.telvavik.deliveryguru.data.api.models.Restaurant
import org.junit.After
import org.junit.Before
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

/** Every visible view of every window (activity, dialogs). */
internal fun views(): List<View> {
    fun all(v: View): List<View> = if (!v.isShown) emptyList() else listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
    return ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").flatMap { all(it) }
}

/** The list row (a RecyclerView child) that shows [label]. */
internal fun row(label: String): View {
    var v = views().first { it is TextView && it.text.toString() == label }
    while (v.parent !is RecyclerView) v = v.parent as View
    return v
}

/** Startup stores the region's methods, the cards screen the saved bindings; then the payment method screen. */
internal fun openPaymentMethod(app: AppStart, cart: () -> Unit = {}): PaymentMethodActivity {
    signIn(app)
    app.launch { "Margherita" in it }
    cart()
    app.open(CardsActivity::class.java)
    app.texts { "Visa *4242" in it }
    return app.open(PaymentMethodActivity::class.java).also { app.texts { "Card online" in it && "Cash" in it } }
}

internal fun click(text: String) = views().last { it is TextView && it.text.toString() == text }.performClick()

/** AppPreferences keeps the first test's store for the whole run: each test starts it empty, as a fresh install. */
internal fun freshPrefs() { AppPreferences.preferences.edit().clear().commit() }

/** Signs the seeded user in the way a verified code does: the server's token stored as the app stores it. */
internal fun signIn(app: AppStart) { AppPreferences.authToken = app.server.data.newSession(StubData.PHONE) }

@RunWith(RobolectricTestRunner::class)
class PayJobsTest {
    private val app = AppStart()
    private val phone = StubData.PHONE

    @Before fun clean() = freshPrefs()
    @After fun stop() = app.stop()

    @Test fun paymentMethodSelectionIsSavedForCheckout() {
        val a = openPaymentMethod(app)
        a.findViewById<View>(R.id.online_card).performClick()
        assertTrue("Visa *4242" in app.texts { "Visa *4242" in it })
        a.onBackPressedDispatcher.onBackPressed()
        assertTrue(a.isFinishing)
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals("online_card", AppPreferences.savedPaymentMethod?.type)
        assertEquals("card-1", AppPreferences.orderDetails.card?.id)
    }

    @Test fun paymentMethodRemovesCardAfterConfirm() {
        val a = openPaymentMethod(app)
        a.findViewById<View>(R.id.online_card).performClick()
        a.findViewById<ViewGroup>(R.id.cards_container).getChildAt(0).findViewById<View>(R.id.binding_remove).performClick()
        app.texts { "Remove this card?" in it }
        click(a.getString(R.string.btn_ok))
        app.texts { "Visa *4242" !in it }
        assertEquals(0, a.findViewById<ViewGroup>(R.id.cards_container).childCount)
        assertTrue(app.server.data.cards[phone]!!.isEmpty())
    }

    @Test fun savedCardsDeleteToEmptyState() {
        signIn(app)
        app.open(CardsActivity::class.java)
        app.texts { "Visa *4242" in it && "Bank *1234" in it }
        for (label in listOf("Visa *4242", "Bank *1234")) {
            row(label).performClick()
            app.texts { "OK" in it }
            click("OK")
            app.texts { label !in it }
        }
        assertTrue("No saved cards" in app.texts { "No saved cards" in it })
        assertTrue(app.server.data.cards[phone]!!.isEmpty() && app.server.data.sbpBindings[phone]!!.isEmpty())
    }

    @Test fun onlinePaymentPollsUntilPaidThenSucceeds() {
        signIn(app)
        val intent = Intent(RuntimeEnvironment.getApplication(), OnlinePaymentActivity::class.java).putExtra("PARAM_ORDER_ID", 2L)
        val a = app.open(OnlinePaymentActivity::class.java, intent)
        val web = a.binding.webView
        app.texts { shadowOf(web).lastLoadedUrl != null }
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("/payments/form/2"))
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, network.ApiClient.baseUrl + "payments/return"))
        app.texts(2_000) { false }
        assertTrue(a.binding.row.root.isShown && shadowOf(a).peekNextStartedActivity() == null)
        app.server.data.markPaid(2)
        app.texts { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(CheckoutSuccessActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }

    /** Not signed in the history fails with a retry; signed in, retry brings the balance and pages up to the end. */
    @Test fun bonusHistoryRetriesThenPagesToTheEnd() {
        val a = app.open(BonusPointsHistoryActivity::class.java)
        val retry = a.findViewById<View>(R.id.error_layout).findViewById<View>(R.id.action_view)
        println("DBG " + app.texts { retry.isShown } + (retry as android.widget.TextView).text)
        signIn(app)
        retry.performClick()
        assertTrue("350.0" in app.texts { "350.0" in it && "Order A-25" in it })
        val list = a.findViewById<RecyclerView>(R.id.bonus_history_list)
        app.texts { list.scrollToPosition(list.adapter!!.itemCount - 1); list.adapter!!.itemCount == 25 }
        app.texts(1_000) { false }
        assertEquals(25, list.adapter!!.itemCount)
    }

    @Test fun restaurantsSortByNameAndOpen() {
        val seeded = app.server.data.restaurants
        seeded += listOf("Zulu", "Alpha", "Kiosk").mapIndexed { i, n -> seeded[0].copy(id = 10L + i, name = n) }
        val a = app.open(RestaurantsActivity::class.java)
        app.texts { "Alpha" in it }
        a.findViewById<View>(R.id.sort_by_name_button).apply { performClick(); assertTrue(isSelected) }
        val shown = (a.findViewById<RecyclerView>(R.id.recycler_view).adapter as RestaurantAdapter).items.map { (it as Restaurant).name }
        assertEquals(listOf("Alpha", "Kiosk", "Main Street", "Station", "Zulu"), shown)
        row("Alpha").performClick()
        val started = shadowOf(a).nextStartedActivity
        assertEquals(RestaurantActivity::class.java.name, started.component?.className)
        assertEquals(11L, started.getLongExtra("PARAM_RESTAURANT_ID", 0))
    }
}
