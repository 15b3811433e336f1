/*
 * Robolectric tests of a single order's screen, the orders list and the notifications screen, run
 * against AppStart's server. File-level helpers sign in, click a shown text in the newest window
 * that has it, mark the network as online, wait for a text and assert it, and take the next
 * started intent. OrderTest edits app.server.data.orders before or while a screen is open to steer
 * the cancel, delete, repeat and reload paths. NotificationsTest reads the notifications stored
 * for StubData.PHONE back to see what the screen changed on the server.
 */
package orders

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.ui.auth.AuthActivity
import com.telvavik.deliveryguru.ui.cart.CartActivity
import com.telvavik.deliveryguru.ui.notifications.NotificationsActivity
import com.telvavik.deliveryguru.ui.order.OrderActivity
import com.telvavik.deliveryguru.ui.orders.OrdersActivity
import com.telvavik.deliveryguru.ui.webview.WebViewActivity
import com.telvavik.deliveryguru.utils.AppPreferences
import java.time.OffsetDateTime
import notifications.NotificationsState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.util.ReflectionHelpers
import server.StubData
import start.AppStart

/** Stores the session as a successful verify does (before the app's Api is built, which takes the server's URL on open). */
private fun AppStart.signIn() { AppPreferences.authToken = server.data.newSession(StubData.PHONE) }

/** Clicks the clickable view that holds [text], topmost window (dialogs) first. */
private fun AppStart.click(text: String) {
    // Depth-first search for a shown TextView whose text equals text exactly; other views are
    // searched through their children.
    fun find(v: View): View? = if (v is TextView && v.text.toString() == text && v.isShown) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    // Window roots are reversed, so the newest window, such as a dialog, is searched first;
    // firstNotNullOf throws when no window has the text.
    var v = ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").reversed().firstNotNullOf { find(it) }
    // Climbs to the first view with a click listener; reaching the root without one makes the cast
    // fail.
    while (!v.hasOnClickListeners()) v = v.parent as View
    v.performClick()
}

/** Robolectric's default network lacks the internet capability that the repeat's connection check asks for. */
private fun online() {
    val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    // Replaces the active network's capabilities with a set that holds NET_CAPABILITY_INTERNET.
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NET_CAPABILITY_INTERNET) })
}

/**
 * Waits for the text, then asserts it, so a failed wait reports the texts last seen.
 */
private fun AppStart.shows(text: String) = texts { text in it }.let { assertTrue("$text: $it", text in it) }

private fun AppStart.started(): android.content.Intent {
    // The wait only peeks and leaves the intent queued; nextStartedActivity then removes and
    // returns it.
    texts { shadowOf(activity).peekNextStartedActivity() != null }
    return shadowOf(activity).nextStartedActivity
}

@RunWith(RobolectricTestRunner::class)
class OrderTest {
    private val app = AppStart()
    private val orders get() = app.server.data.orders

    @After fun stop() = app.stop()

    /**
     * Returns the order screen only once ready is shown; the default is a dish on the seeded
     * orders.
     */
    private fun open(id: Long, ready: String = "Margherita"): OrderActivity {
        app.signIn()
        return app.open(OrderActivity::class.java, OrderActivity.newIntent(RuntimeEnvironment.getApplication(), id))
            .also { app.shows(ready) }
    }

    private fun OrderActivity.cancelShown() = findViewById<View>(R.id.cancel_button).isShown

    private fun cancelableNow() {
        // Marking order 2 as updated just now puts it inside the region's cancel window, so the
        // cancel button shows.
        orders[1].order = orders[1].order.copy(updatedAtText = OffsetDateTime.now().toString())
    }

    @Test
    fun showsOrder() {
        open(2)
        listOf("Order № A-2", "Main Street", "Cash").forEach(app::shows)
    }

    @Test
    fun cancelsCancelableOrder() {
        cancelableNow()
        val screen = open(2)
        assertTrue(screen.cancelShown())
        app.click("Cancel order")
        // Waits for a status beginning with Cancelled before the server and the result code are
        // checked.
        app.texts { t -> t.any { it.startsWith("Cancelled") } }
        assertEquals("cancelled", orders[1].order.status)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(!screen.cancelShown())
    }

    @Test
    fun cancelRefusedShowsServerError() {
        cancelableNow()
        open(2)
        // The status changes on the server only after the screen has loaded, so the button is
        // still shown and the screen must report the server's refusal.
        orders[1].order = orders[1].order.copy(status = "delivered")
        app.click("Cancel order")
        app.shows("The order can no longer be cancelled")
    }

    @Test
    fun noCancelWhenDeliveredOrWindowPassed() {
        // Order 1 is delivered, so it has no cancel button.
        assertTrue(!open(1).cancelShown())
        // Order 2 was last updated hours ago, past the region's cancel window.
        assertTrue(!open(2, "Order № A-2").cancelShown())
    }

    @Test
    fun toolbarDeleteHidesOrderAndCloses() {
        val screen = open(1)
        // The delete action sits in the toolbar menu and is clicked through Robolectric's shadow.
        shadowOf(screen).clickMenuItem(R.id.menu_delete_order)
        app.shows("Delete order?")
        app.click("Delete")
        app.texts { screen.isFinishing }
        assertTrue(orders[0].hidden)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun repeatOpensCartWithOrder() {
        AppPreferences.selectedBrandId = 1
        online()
        open(1)
        app.click("Repeat order")
        val intent = app.started()
        assertEquals(CartActivity::class.java.name, intent.component?.className)
        assertEquals(1L, intent.getLongExtra("PARAM_REPEAT_ORDER_ID", 0))
    }

    @Test
    fun repeatRefusedWhenItemLeftMenu() {
        online()
        AppPreferences.selectedBrandId = 1
        // Removing dish 1001 from brand 1's menu makes order 1 unrepeatable, so no cart may open.
        app.server.data.menus[1]!!.items.removeAll { it.id == 1001L }
        open(1)
        app.click("Repeat order")
        app.shows("This order cannot be repeated")
        assertEquals(null, shadowOf(app.activity).nextStartedActivity)
    }

    @Test
    fun loadErrorRetries() {
        // Order 5 does not exist yet, so the screen loads into its error state with Retry.
        open(5, "Retry")
        // Adding order 5 under StubData.PHONE lets the retry find it.
        orders += StubData.OrderRecord(StubData.PHONE, orders[0].order.copy(id = 5, number = "A-5"))
        app.click("Retry")
        app.shows("Order № A-5")
    }

    @Test
    fun listShowsOwnOrdersAndOpensOne() {
        // An order stored under another phone must not appear in the signed-in user's list.
        orders += StubData.OrderRecord("70000000000", orders[0].order.copy(id = 7, number = "B-7"))
        app.signIn()
        val screen = app.open(OrdersActivity::class.java)
        app.shows("№ A-1")
        assertTrue("№ A-2" in app.screenTexts() && "№ B-7" !in app.screenTexts())
        screen.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).findViewById<View>(R.id.contentLayout).performClick()
        // The first row opens order 2.
        assertEquals(2L, app.started().getLongExtra("PARAM_ORDER_ID", 0))
    }
}

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val app = AppStart()
    /**
     * getValue throws when the server holds no notifications for StubData.PHONE.
     */
    private val list get() = app.server.data.notifications.getValue(StubData.PHONE)

    @After fun stop() = app.stop()

    private fun open() = app.open(NotificationsActivity::class.java,
        android.content.Intent(RuntimeEnvironment.getApplication(), NotificationsActivity::class.java)
            .putExtra("PARAM_NAVIGATION_MODE", NotificationsState.BACK))

    @Test
    fun unauthorizedOffersSignIn() {
        AppPreferences.authToken = ""
        open()
        app.shows("Sign in to see notifications")
        app.click(RuntimeEnvironment.getApplication().getString(R.string.title_auth))
        assertEquals(AuthActivity::class.java.name, app.started().component?.className)
    }

    @Test
    fun loadedListIsMarkedRead() {
        app.signIn()
        open()
        app.shows("Weekend offer")
        app.shows("Welcome")
        // Opening the list marks the notifications read on the server; the wait ends when none is
        // unread.
        app.texts { list.none { it.unread } }
        assertTrue(list.size == 2 && list.none { it.unread })
    }

    @Test
    fun linkOpensWebView() {
        app.signIn()
        open()
        app.shows("Weekend offer")
        app.click("Weekend offer")
        val intent = app.started()
        assertEquals(WebViewActivity::class.java.name, intent.component?.className)
        assertEquals("https://deliveryguru.example/offer", intent.getStringExtra("PARAM_URL"))
        // A phone link on a device without a dialer stays on the page.
        val web = app.open(WebViewActivity::class.java, intent).findViewById<android.webkit.WebView>(R.id.web_view)
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // With checkActivities on, no activity resolves the phone link; a true return means the
        // WebView does not load that URL itself, so the page stays.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "tel:+79990001122"))
    }

    // Drawer mode, the app's own: the toolbar carries the title; dates read like the orders list's.
    @Test
    fun drawerModeTitleAndDates() {
        app.signIn()
        val screen = app.open(NotificationsActivity::class.java, android.content.Intent(RuntimeEnvironment.getApplication(), NotificationsActivity::class.java)
            .putExtra("PARAM_NAVIGATION_MODE", NotificationsState.DRAWER))
        app.shows("Welcome")
        assertEquals("Notifications", screen.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)
        assertTrue(app.screenTexts().toString(), app.screenTexts().any { it.startsWith("14 December 2026, ") })
    }

    @Test
    fun clearAsksThenEmpties() {
        app.signIn()
        open()
        app.shows("Weekend offer")
        app.click("Clear")
        app.shows("Clear notifications?")
        // The second Clear is the dialog's button: click searches the newest window first, so it
        // hits the dialog rather than the first Clear behind it.
        app.click("Clear")
        app.shows("No notifications yet")
        assertTrue(list.isEmpty())
    }
}
