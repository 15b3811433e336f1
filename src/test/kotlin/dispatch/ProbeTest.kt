package dispatch

import android.content.Intent
import android.view.View
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.ui.restaurant.RestaurantActivity
import com.telvavik.deliveryguru.ui.webview.WebViewActivity
import com.telvavik.deliveryguru.utils.AppPreferences
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StubData
import start.AppStart

@RunWith(RobolectricTestRunner::class)
class ProbeTest {
    @Test
    fun probe() {
        val app = AppStart()
        try {
            AppPreferences.authToken = app.server.data.newSession(StubData.PHONE)
            println("PRB menu " + app.launch { "Margherita" in it })
            val t = app.texts { x -> x.any { it.startsWith("\u2116A-2") } }
            println("PRB texts $t")
            val a = app.activity
            fun all(v: View): List<View> = listOf(v) + ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
            val card = all(a.window.decorView).filter { it is android.widget.TextView && it.text.startsWith("\u2116A-2") }
            var v: View? = card.firstOrNull(); while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
            v?.performClick()
            println("PRB kind9 -> " + shadowOf(a).nextStartedActivity)
            // chips
            val chip = all(a.window.decorView).filter { it is android.widget.TextView && it.text == "Drinks" && it.hasOnClickListeners() }
            println("PRB chips " + chip.size); chip.firstOrNull()?.performClick()
            println("PRB after chip " + app.texts(1000) { false })
            app.open(RestaurantActivity::class.java, Intent(App.instance, RestaurantActivity::class.java).putExtra("PARAM_RESTAURANT_ID", 1L))
            println("PRB restaurant " + app.texts(5000) { x -> x.any { it.contains("Main Street") } })
            app.open(WebViewActivity::class.java, WebViewActivity.newIntent(App.instance, "Help", "https://support.deliveryguru.example/"))
            println("PRB web " + app.texts(2000) { false })
        } finally { app.stop() }
    }
}
