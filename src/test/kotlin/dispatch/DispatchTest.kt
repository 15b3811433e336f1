/*
 * Robolectric tests that drive whole screens against the server held by AppStart and check where
 * taps lead: dish details and option selection into the cart, the events, feedback and search
 * screens, the drawer's sections, hiding an active order and the logout confirmation. The private
 * helpers search every open window through WindowManagerGlobal's private window list, so dialogs
 * are reachable too. They wait through app.texts until a screen is ready. Tests change
 * app.server.data before or between taps to steer what the app receives, and @After stops the
 * AppStart after each test.
 */
package dispatch

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.view.GravityCompat
import carts.addLine
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.MenuResponse
import com.telvavik.deliveryguru.ui.about.FeedbackActivity
import com.telvavik.deliveryguru.ui.auth.AuthActivity
import com.telvavik.deliveryguru.ui.dish.ItemDetailActivity
import com.telvavik.deliveryguru.ui.editprofile.EditProfileActivity
import com.telvavik.deliveryguru.ui.events.EventsActivity
import com.telvavik.deliveryguru.ui.modifiers.EditModifiersActivity
import com.telvavik.deliveryguru.ui.brands.BrandsActivity
import com.telvavik.deliveryguru.ui.notifications.NotificationsActivity
import com.telvavik.deliveryguru.ui.orders.OrdersActivity
import com.telvavik.deliveryguru.ui.restaurants.RestaurantsActivity
import com.telvavik.deliveryguru.ui.webview.WebViewActivity
import com.telvavik.deliveryguru.utils.AppPreferences
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import renvetro.ImageFragment
import server.StubData
import server.content
import start.AppStart

@RunWith(RobolectricTestRunner::class)
class DispatchTest {
    private val app = AppStart()
    /**
     * Read through getters rather than stored, so each access reaches the server data and app
     * component current at that moment, not ones captured when the test object was built.
     */
    private val data get() = app.server.data
    private val cart get() = App.instance.appComponent.cartManager
    private val auth get() = App.instance.appComponent.authRepository

    @After
    fun stop() = app.stop()

    /**
     * Flattens a view tree in pre-order: the view itself, then each child's subtree in child
     * order; a plain View yields just itself.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Climbs from a view to the nearest ancestor, itself included, that has a click listener, and
     * returns null past the root. A text inside a row is often not the clickable part.
     */
    private fun target(v: View?): View? = if (v == null || v.hasOnClickListeners()) v else target(v.parent as? View)

    /** Clicks the last shown text starting with [text] (dialogs come last). */
    private fun click(text: String) {
        // Waits first for a screen text starting with text, so a screen that is still loading does
        // not make the search below fail.
        app.texts { t -> t.any { it.startsWith(text) } }
        // mViews holds each window's root in the order the windows were added, so matches in later
        // windows such as dialogs come after the activity's, and lastOrNull prefers them; within
        // one window the last match in pre-order wins.
        ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").flatMap { views(it) }
            .filter { it is TextView && it.isShown && it.text.startsWith(text) }.mapNotNull { target(it) }.lastOrNull()?.performClick()
            ?: throw AssertionError("No \"$text\" among ${app.screenTexts()}")
    }

    private fun started(a: Activity): Intent {
        var next: Intent? = null
        // Robolectric's nextStartedActivity removes the intent it returns from the queue, so the
        // poll keeps the first non-null one in next; a second call would give null or a later
        // intent.
        app.texts { next = shadowOf(a).nextStartedActivity; next != null }
        return next!!
    }

    /**
     * Stores a session the server issued for StubData.PHONE, as a completed sign-in would, so
     * screens that need authorisation load.
     */
    private fun signIn() { AppPreferences.authToken = data.newSession(StubData.PHONE) }

    @Test
    fun itemDetailTogglesCompositionOpensImageAndAddsToCart() {
        val items = data.menus[1]!!.items
        // Gives the first pizza-menu item a composition and an image, so the detail screen has a
        // composition to toggle and a picture to open.
        items[0] = items[0].copy(composition = "Tomato", image = MenuResponse.Image(null, "http://127.0.0.1:9/m.png"))
        app.launch { "Classic" in it }
        click("Margherita")
        // The tap on the dish only queues an intent; the test opens the detail screen from that
        // intent itself.
        val detail = app.open(ItemDetailActivity::class.java, started(app.activity))
        click("Show composition")
        assertTrue("Tomato" in app.texts { "Tomato" in it })
        click("Hide composition")
        assertFalse("Tomato" in app.texts { "Show composition" in it })
        click("Add to cart")
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        // Margherita has option groups: the option screen's Select adds it with the chosen ones.
        val options = app.open(EditModifiersActivity::class.java, started(detail))
        app.texts { t -> t.any { it.startsWith("Cheese") } }
        // Ticks one size and the cheese option, found by text across the whole option screen;
        // Select then records item 1001 with exactly these two modifier ids, 12 and 21.
        views(options.window.decorView).filter { it is CheckBox && (it.text.startsWith("40 cm") || it.text.startsWith("Cheese")) }.forEach { it.performClick() }
        click("Select")
        assertEquals(listOf(1001L to listOf(12L, 21L)), cart.entries.map { e -> e.cartLine.itemId to e.cartLine.modifiers.map { it.id } })
        assertEquals(700, cart.items.single().price().toInt())
        // A dish without a picture keeps its info on a tap; one with a picture shows it.
        for ((id, image) in listOf(1002L to false, 1001L to true)) {
            val a = app.open(ItemDetailActivity::class.java, ItemDetailActivity.newIntent(detail, id, null))
            a.findViewById<View>(R.id.image).performClick()
            val shown = { a.supportFragmentManager.findFragmentById(R.id.flMain) is ImageFragment }
            // The number bounds the wait: for the dish without a picture the predicate never
            // holds, so the wait ends at that bound and the assert then expects no ImageFragment.
            app.texts(2000) { shown() }
            assertEquals(image, shown())
        }
    }

    @Test
    fun eventsListOpensTheEventDialogOrTellsItIsGone() {
        app.open(EventsActivity::class.java, Intent(App.instance, EventsActivity::class.java).putExtra("IS_NEWS", true))
        click("Summer menu")
        assertTrue("New cold soups and lemonades" in app.texts { "New cold soups and lemonades" in it })
        assertFalse("Second pizza half price" in app.screenTexts())
        // Emptying the server's events after the first dialog makes a second tap on the same row
        // end in the error text, so each tap fetches the event again.
        data.content.events.clear()
        click("Summer menu")
        assertTrue("Something went wrong" in app.texts { "Something went wrong" in it })
    }

    @Test
    fun feedbackReasonFormSendReachesTheServerAndCallDials() {
        val a = app.open(FeedbackActivity::class.java)
        click("Call +79990001122")
        assertEquals("tel:+79990001122", started(a).dataString)
        // Without a dialer the screen stays.
        shadowOf(App.instance).checkActivities(true)
        click("Call +79990001122")
        shadowOf(App.instance).checkActivities(false)
        click("Delivery")
        assertEquals(View.VISIBLE, a.binding.feedbackContainer.visibility)
        a.binding.comment.setText("Late")
        a.binding.sendButton.performClick()
        // The screen finishes only after sending, so the wait on isFinishing comes before the
        // server's stored feedback is read.
        app.texts { a.isFinishing }
        assertEquals("Delivery" to "Late", data.content.feedback.single().let { it["reason"] to it["comment"] })
    }

    @Test
    fun loadingOverlayShowsThenHidesAlsoOnFailure() {
        val a = app.open(FeedbackActivity::class.java)
        click("Other")
        // With the server stopped the send fails, which is the case where the overlay must still
        // go away.
        app.server.stop()
        a.binding.sendButton.performClick()
        // The overlay is already up right after the click, before the failure arrives.
        assertTrue(a.findViewById<View>(R.id.loading_overlay).isShown)
        app.texts { !a.findViewById<View>(R.id.loading_overlay).isShown }
        assertFalse(a.findViewById<View>(R.id.loading_overlay).isShown)
        assertFalse(a.isFinishing)
    }

    private fun search(text: String) {
        // The search input exists only once the search screen has been added, so its arrival is
        // awaited before typing.
        app.texts { app.activity.findViewById<View>(R.id.search_input) != null }
        app.activity.findViewById<TextView>(R.id.search_input).text = text
    }

    @Test
    fun searchFindsADishOpensItTicksCartDishesAndHistoryRerunsAQuery() {
        app.launch { "Classic" in it }
        // Puts dish 1002 in the cart so that its search row later carries the in-cart suffix.
        cart.addLine(1002, 1, emptyList())
        app.activity.findViewById<View>(R.id.menu_title_layout).performClick()
        search("PEP")
        click("Pepperoni  520")
        assertEquals(1002L, started(app.activity).getLongExtra("EXTRA_ITEM_ID", 0))
        // An empty query shows the history, where the earlier query can be tapped to run again.
        search("")
        click("PEP")
        val t = app.texts { it.any { t -> t.startsWith("Pepperoni  ") } }
        assertTrue("$t", "Pepperoni  520 \u20bd  \u2713" in t)
    }

    @Test
    fun activeOrderHides() {
        signIn()
        app.launch { "\u00d7" in it }
        click("\u00d7")
        // Hiding reaches the server first, so the test waits until order 2 is in its hidden set
        // before checking that the active-orders block is gone.
        app.texts { 2L in data.content.hiddenActive }
        assertTrue(2L in data.content.hiddenActive)
        assertEquals(View.GONE, app.activity.findViewById<View>(R.id.active_orders).visibility)
    }

    @Test
    fun drawerSectionsOpenTheirScreens() {
        app.launch { "Classic" in it }
        val a = app.open(EventsActivity::class.java)
        val rows = a.findViewById<ViewGroup>(R.id.items_layout)
        // With the seed's two brands the menu item leads to the brand list.
        listOf(BrandsActivity::class, OrdersActivity::class, RestaurantsActivity::class, WebViewActivity::class, EventsActivity::class,
            FeedbackActivity::class, EventsActivity::class, AuthActivity::class, NotificationsActivity::class).forEachIndexed { i, cls ->
            rows.getChildAt(i).performClick()
            val next = started(a)
            assertEquals(cls.java.name, next.component?.className)
            // Only the fifth row, the news section, sets IS_NEWS; the seventh row opens the same
            // EventsActivity without it.
            assertEquals(i == 4, next.getBooleanExtra("IS_NEWS", false))
        }
        // An open drawer closes on back; the current screen's own section opens no second copy.
        a.drawerLayout.openDrawer(GravityCompat.START, false)
        // With the drawer open, back only closes the drawer, so the screen does not finish.
        a.onBackPressedDispatcher.onBackPressed()
        assertFalse(a.isFinishing)
        val f = app.open(FeedbackActivity::class.java)
        // Row 5 is the feedback section, the screen already shown; texts(500) { false } only lets
        // time pass, so a start would have been queued.
        f.findViewById<ViewGroup>(R.id.items_layout).getChildAt(5).performClick()
        app.texts(500) { false }
        assertNull(shadowOf(f).nextStartedActivity)
    }

    @Test
    fun confirmDialogRunsItsActionOnlyOnConfirm() {
        signIn()
        val a = app.open(EditProfileActivity::class.java)
        app.texts { "Test User" in it }
        a.findViewById<View>(R.id.logout_button).performClick()
        // Cancel closes the confirmation without logging out.
        click("Cancel")
        assertTrue(auth.isAuthorized())
        a.findViewById<View>(R.id.logout_button).performClick()
        app.texts { "Log out of your profile?" in it }
        click("Log out")
        assertFalse(auth.isAuthorized())
    }
}
