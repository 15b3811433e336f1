package dispatch

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.MenuResponse
import com.telvavik.deliveryguru.ui.about.FeedbackActivity
import com.telvavik.deliveryguru.ui.auth.AuthActivity
import com.telvavik.deliveryguru.ui.dish.ItemDetailActivity
import com.telvavik.deliveryguru.ui.editprofile.EditProfileActivity
import com.telvavik.deliveryguru.ui.events.EventsActivity
import com.telvavik.deliveryguru.ui.menu.MenuActivity
import com.telvavik.deliveryguru.ui.notifications.NotificationsActivity
import com.telvavik.deliveryguru.ui.orders.OrdersActivity
import com.telvavik.deliveryguru.ui.restaurants.RestaurantsActivity
import com.telvavik.deliveryguru.ui.webview.WebViewActivity
import com.telvavik.deliveryguru.utils.AppPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import renvetro.ImageFragment
import server.StubData
import server.dispatch
import start.AppStart

@RunWith(RobolectricTestRunner::class)
class DispatchTest {
    private val app = AppStart()
    private val data get() = app.server.data
    private val cart get() = App.instance.appComponent.cartManager

    @After
    fun stop() = app.stop()

    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** Waits for a shown text starting with [text], then clicks its nearest clickable view (dialogs come last). */
    private fun click(text: String) {
        app.texts { t -> t.any { it.startsWith(text) } }
        var v = ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").flatMap { views(it) }
            .last { it is TextView && it.isShown && it.text.startsWith(text) }
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    private fun started(a: Activity): Intent {
        var next: Intent? = null
        app.texts { next = shadowOf(a).nextStartedActivity; next != null }
        return next!!
    }

    private fun signIn() { AppPreferences.authToken = data.newSession(StubData.PHONE) }

    private fun intent(cls: Class<*>) = Intent(RuntimeEnvironment.getApplication(), cls)

    @Test
    fun itemDetailTogglesCompositionOpensImageAndAddsToCart() {
        val items = data.menus[1]!!.items
        items[0] = items[0].copy(composition = "Tomato, mozzarella", image = MenuResponse.Image(null, "http://127.0.0.1:9/m.png"))
        app.launch { "Margherita" in it }
        click("Margherita")
        val intent = started(app.activity)
        val detail = app.open(ItemDetailActivity::class.java, intent)
        click("Show composition")
        assertTrue("Tomato, mozzarella" in app.texts { "Tomato, mozzarella" in it })
        click("Hide composition")
        assertFalse("Tomato, mozzarella" in app.texts { "Show composition" in it })
        click("Add to cart")
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        assertEquals(listOf(1001L), cart.entries.map { it.cartLine.itemId })
        val again = app.open(ItemDetailActivity::class.java, intent)
        again.findViewById<View>(R.id.image).performClick()
        app.texts { again.supportFragmentManager.findFragmentById(R.id.flMain) is ImageFragment }
        assertTrue(again.supportFragmentManager.findFragmentById(R.id.flMain) is ImageFragment)
    }

    @Test
    fun eventsListOpensTheEventDialog() {
        app.open(EventsActivity::class.java, intent(EventsActivity::class.java).putExtra("IS_NEWS", true))
        click("Opening in the centre")
        assertTrue("Our new restaurant is open daily 10-23" in app.texts { "Our new restaurant is open daily 10-23" in it })
        assertFalse("Second pizza half price" in app.screenTexts())
    }

    @Test
    fun loadingOverlayShowsWhileLoadingThenHides() {
        val a = app.open(EventsActivity::class.java)
        assertTrue(a.findViewById<View>(R.id.loading_overlay).isShown)
        app.texts { "Second pizza half price" in it }
        assertFalse(a.findViewById<View>(R.id.loading_overlay).isShown)
    }

    @Test
    fun feedbackReasonFormSendReachesTheServer() {
        val a = app.open(FeedbackActivity::class.java)
        click("Delivery")
        assertEquals(View.VISIBLE, a.binding.feedbackContainer.visibility)
        a.binding.comment.setText("Late by an hour")
        a.binding.sendButton.performClick()
        app.texts { data.dispatch.feedback.isNotEmpty() }
        assertEquals("Delivery" to "Late by an hour", data.dispatch.feedback.single().let { it["reason"] to it["comment"] })
        assertTrue(a.isFinishing)
    }

    @Test
    fun searchFindsADishAndOpensIt() {
        app.launch { "Margherita" in it }
        app.activity.findViewById<View>(R.id.menu_title_layout).performClick()
        app.texts { app.activity.findViewById<View>(R.id.search_input) != null }
        app.activity.findViewById<TextView>(R.id.search_input).text = "marg"
        click("Margherita  ")
        assertEquals(1001L, started(app.activity).getLongExtra("EXTRA_ITEM_ID", 0))
    }

    @Test
    fun activeOrderHides() {
        signIn()
        app.launch { "Margherita" in it }
        click("\u00d7")
        app.texts { 2L in data.dispatch.hiddenActive }
        assertTrue(2L in data.dispatch.hiddenActive)
        assertEquals(View.GONE, app.activity.findViewById<View>(R.id.active_orders).visibility)
    }

    @Test
    fun drawerSectionsOpenTheirScreens() {
        app.launch { "Margherita" in it }
        val a = app.open(EventsActivity::class.java)
        val rows = a.findViewById<ViewGroup>(R.id.items_layout)
        listOf(MenuActivity::class, OrdersActivity::class, RestaurantsActivity::class, WebViewActivity::class, EventsActivity::class,
            FeedbackActivity::class, EventsActivity::class, AuthActivity::class, NotificationsActivity::class).forEachIndexed { i, cls ->
            rows.getChildAt(i).performClick()
            val next = started(a)
            assertEquals(cls.java.name, next.component?.className)
            assertEquals(i == 4, next.getBooleanExtra("IS_NEWS", false))
        }
    }

    @Test
    fun confirmDialogRunsItsActionOnlyOnConfirm() {
        signIn()
        val a = app.open(EditProfileActivity::class.java)
        app.texts { "Test User" in it }
        a.findViewById<View>(R.id.logout_button).performClick()
        click("Cancel")
        assertTrue(App.instance.appComponent.authRepository.isAuthorized())
        a.findViewById<View>(R.id.logout_button).performClick()
        app.texts { "Log out of your profile?" in it }
        click("Log out")
        app.texts { !App.instance.appComponent.authRepository.isAuthorized() }
        assertFalse(App.instance.appComponent.authRepository.isAuthorized())
    }
}
