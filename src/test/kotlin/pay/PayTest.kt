/*
 * Robolectric tests of the payment-method choice, saved cards and SBP bindings, online payment,
 * bonus history and restaurant sorting, all run through AppStart against its stub server. Tests
 * edit the server's seeded data before a screen asks for it, drive the screen, then read that data
 * back to check what the app sent. views, click and row search the views of every open window,
 * dialogs included, so dialog buttons are found like screen ones. paymentMethod brings the
 * payment-method screen up signed in, started, with saved cards loaded and both methods shown.
 */
package pay

import adapters.RestaurantAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import carts.addLine
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.PaymentStatusResponse
import com.telvavik.deliveryguru.data.api.models.Restaurant
import com.telvavik.deliveryguru.ui.bonuspoints.BonusPointsHistoryActivity
import com.telvavik.deliveryguru.ui.cards.CardsActivity
import com.telvavik.deliveryguru.ui.checkout.CheckoutSuccessActivity
import com.telvavik.deliveryguru.ui.checkout.paymentmethod.PaymentMethodActivity
import com.telvavik.deliveryguru.ui.onlinepayment.OnlinePaymentActivity
import com.telvavik.deliveryguru.ui.restaurant.RestaurantActivity
import com.telvavik.deliveryguru.ui.restaurants.RestaurantsActivity
import com.telvavik.deliveryguru.utils.AppPreferences as Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import server.StubData.Companion.PHONE
import start.AppStart
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class PayTest {
    private val app = AppStart()
    private val data = app.server.data

    // AppPreferences keeps the first test's store for the whole run: each test starts from an empty one.
    @Before fun clean() { Prefs.preferences.edit().clear().commit() }
    @After fun stop() = app.stop()

    // The session a verified code leaves.
    private fun signIn() { Prefs.authToken = data.newSession(PHONE) }

    /**
     * Every shown view, window by window in the order of WindowManagerGlobal's private mViews and
     * depth-first inside each window, so a dialog opened last comes after the screen behind it.
     */
    private fun views(): List<View> {
        fun all(v: View): List<View> = if (!v.isShown) emptyList() else listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        return ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").flatMap { all(it) }
    }

    /**
     * Takes the last match, so with a dialog open its "OK" wins over the same text on the screen
     * behind; no match throws NoSuchElementException.
     */
    private fun click(text: String) = views().last { it is TextView && it.text.toString() == text }.performClick()

    private fun row(label: String): View {
        var v = views().first { it is TextView && it.text.toString() == label }
        // Climbs from the label to the item view the RecyclerView holds, the view that takes the
        // row's click; a label outside any list ends in a ClassCastException once the parent is no
        // longer a View.
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    private fun pay(orderId: Long) = OnlinePaymentActivity::class.java.let { app.open(it, Intent(RuntimeEnvironment.getApplication(), it).putExtra("PARAM_ORDER_ID", orderId)) }

    // Startup stores the region's methods, the cards screen the saved cards.
    private fun paymentMethod(cart: () -> Unit = {}): PaymentMethodActivity {
        signIn()
        app.launch { "Classic" in it }
        cart()
        app.open(CardsActivity::class.java)
        app.texts { "Visa *4242" in it }
        return app.open(PaymentMethodActivity::class.java).also { app.texts { "Card online" in it && "Cash" in it } }
    }

    @Test fun paymentMethodChoiceIsSavedForCheckout() {
        val a = paymentMethod()
        a.findViewById<View>(R.id.online_card).performClick()
        assertTrue("Visa *4242" in app.texts { "Visa *4242" in it })
        a.onBackPressedDispatcher.onBackPressed()
        // Back finishes the screen with RESULT_OK, and the choice lands in the preferences that
        // checkout reads: the method type and the id of the seed's first card.
        assertTrue(a.isFinishing && shadowOf(a).resultCode == Activity.RESULT_OK)
        assertEquals("online_card", Prefs.savedPaymentMethod?.type)
        assertEquals("card-1", Prefs.orderDetails.card?.id)
    }

    @Test fun paymentMethodRemovesCardAfterConfirm() {
        val a = paymentMethod()
        a.findViewById<View>(R.id.online_card).performClick()
        val cards = a.findViewById<ViewGroup>(R.id.cards_container)
        // The first card row's remove control only asks; nothing is removed until OK is pressed in
        // the dialog.
        cards.getChildAt(0).findViewById<View>(R.id.binding_remove).performClick()
        app.texts { "Remove this card?" in it }
        click("OK")
        app.texts { cards.childCount == 0 }
        // The server's list is checked as well as the screen, so the delete must have reached the
        // server.
        assertTrue(data.cards[PHONE]!!.isEmpty())
    }

    @Test fun savedCardsDeleteToEmptyState() {
        signIn()
        app.open(CardsActivity::class.java)
        for ((label, ask) in listOf("Visa *4242" to "Remove this card?", "Bank *1234" to "Remove this SBP binding?")) {
            app.texts { label in it }
            row(label).performClick()
            app.texts { ask in it }
            click("OK")
            // Waiting until the label is gone lets each delete finish before the next one starts.
            app.texts { label !in it }
        }
        assertTrue("No saved cards" in app.texts { "No saved cards" in it } && "Close" in app.screenTexts())
        assertTrue(data.cards[PHONE]!!.isEmpty() && data.sbpBindings[PHONE]!!.isEmpty())
    }

    @Test fun onlinePaymentPollsUntilPaid() {
        signIn()
        val a = pay(2)
        val web = a.binding.webView
        app.texts { shadowOf(web).lastLoadedUrl != null }
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("/payments/form/2"))
        // The return URL on the server base is taken over by the app instead of loaded: the client
        // answers true.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, network.ApiClient.baseUrl + "payments/return"))
        // A fixed 2 s of looper pumping: with ready always false, texts runs to its deadline.
        app.texts(2_000) { false }
        assertTrue(a.binding.row.root.isShown && shadowOf(a).peekNextStartedActivity() == null)
        data.markPaid(2)
        app.texts { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(CheckoutSuccessActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }

    // Recreated while it was checking the payment, the screen checks once more, not on create and again on resume.
    @Test fun recreatedPaymentScreenChecksStatusOnce() {
        // The route may run off the test thread, so the count is atomic.
        val checks = AtomicInteger()
        app.server.route("GET", "orders/2/payment/status") { checks.incrementAndGet(); PaymentStatusResponse() }
        signIn()
        // A second screen is built from the first one's intent and created from a saved state
        // saying a status check was running.
        val recreated = Robolectric.buildActivity(OnlinePaymentActivity::class.java, pay(2).intent)
            .create(Bundle().apply { putBoolean("KEY_IS_CHECKING_STATUS", true) })
        // The pause between create and resume lets a check sent on create reach the server before
        // resume could send another; one request counted over both waits shows only one was sent.
        app.texts(1_000) { false }
        recreated.start().resume()
        app.texts(1_000) { false }
        assertEquals(1, checks.get())
    }

    // Signed out: an error with retry; signed in, retry brings the balance and every page.
    @Test fun bonusHistoryRetriesThenPagesToTheEnd() {
        val a = app.open(BonusPointsHistoryActivity::class.java)
        val retry = a.findViewById<View>(R.id.error_layout).findViewById<TextView>(R.id.action_view)
        app.texts { retry.isShown }
        assertEquals(a.getString(R.string.s_retry), retry.text)
        signIn()
        retry.performClick()
        assertTrue("350.0" in app.texts { "350.0" in it && "Order A-25" in it })
        val list = a.findViewById<RecyclerView>(R.id.bonus_history_list)
        // Each pass scrolls to the current last item, so the list keeps reaching its end until all
        // 25 entries are in; the extra second below shows none arrive past that.
        app.texts { list.scrollToPosition(list.adapter!!.itemCount - 1); list.adapter!!.itemCount == 25 }
        app.texts(1_000) { false }
        assertEquals(25, list.adapter!!.itemCount)
    }

    @Test fun emptyBonusHistoryKeepsBalanceAndSaysSo() {
        signIn()
        data.bonusHistory[PHONE]!!.clear()
        app.open(BonusPointsHistoryActivity::class.java)
        assertTrue(app.texts { "No history yet" in it }.containsAll(listOf("350.0", "No history yet")))
    }

    @Test fun restaurantsSortByNameAndOpen() {
        // Adds three copies of the first restaurant: i = 0, 1, 2 give ids 10, 11, 12, so Alpha
        // gets 11, the id checked after its row is clicked.
        data.restaurants += listOf("Zulu", "Alpha", "Kiosk").mapIndexed { i, n -> data.restaurants[0].copy(id = 10L + i, name = n) }
        val a = app.open(RestaurantsActivity::class.java)
        app.texts { "Alpha" in it }
        a.findViewById<View>(R.id.sort_by_name_button).apply { performClick(); assertTrue(isSelected) }
        val shown = (a.findViewById<RecyclerView>(R.id.recycler_view).adapter as RestaurantAdapter).items.map { (it as Restaurant).name }
        assertEquals(listOf("Alpha", "Kiosk", "Main Street", "Station", "Zulu"), shown)
        row("Alpha").performClick()
        val started = shadowOf(a).nextStartedActivity
        assertTrue(started.component?.className == RestaurantActivity::class.java.name && started.getLongExtra("PARAM_RESTAURANT_ID", 0) == 11L)
    }

    // Payment-method rules.

    // USD, total 120: round-ups equal to the total and the 20 note (total past it) are left out.
    @Test fun cashChangeAmountsFollowTheCurrency() {
        data.startup = data.startup.copy(currencyCode = "USD")
        // One line of item 1004 is added to the cart between the start and the payment screen.
        val a = paymentMethod { App.instance.appComponent.cartManager.addLine(1004, 1, emptyList()) }
        a.findViewById<View>(R.id.cash).performClick()
        val change = a.findViewById<ViewGroup>(R.id.change_for)
        assertEquals(listOf("150 $", "200 $"), (0 until change.childCount).map { (change.getChildAt(it) as TextView).text.toString() })
        click("200 $")
        a.onBackPressedDispatcher.onBackPressed()
        assertEquals("cash", Prefs.orderDetails.paymentMethod?.type)
        assertEquals(200, Prefs.orderDetails.changeFor)
    }

    // Region 1 needs an e-mail for online card: a bad one saves nothing, a good one the profile, then the choice.
    @Test fun missingEmailIsAskedBeforeTheChoiceIsSaved() {
        data.profiles[PHONE] = data.profiles[PHONE]!!.copy(email = "")
        val a = paymentMethod()
        a.findViewById<View>(R.id.online_card).performClick()
        for (email in listOf("not-an-email", "new@deliveryguru.example")) {
            // Checked before each try: first before any dialog, then after the bad address, which
            // must leave the screen open and nothing saved.
            assertFalse(a.isFinishing || Prefs.savedPaymentMethod != null)
            a.onBackPressedDispatcher.onBackPressed()
            app.texts { "Email required" in it }
            (views().first { it is EditText } as EditText).setText(email)
            click("OK")
            // Pumps a second so the address is checked, and a good one sent, before the next pass
            // checks again.
            app.texts(1_000) { false }
        }
        app.texts { a.isFinishing }
        assertEquals("new@deliveryguru.example", data.profiles[PHONE]!!.email)
        assertEquals("online_card", Prefs.savedPaymentMethod?.type)
    }

    @Test fun paidOrderClosesThePaymentScreen() {
        signIn()
        // Order 1 is paid before the screen opens, so it offers Close and never loads the payment
        // form.
        data.markPaid(1)
        val a = pay(1)
        app.texts { "Close" in it }
        click("Close")
        assertTrue(a.isFinishing && shadowOf(a.binding.webView).lastLoadedUrl == null)
    }
}
