package pay

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import carts.addLine
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.ui.onlinepayment.OnlinePaymentActivity
import com.telvavik.deliveryguru.utils.AppPreferences
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.StubData
import start.AppStart

@RunWith(RobolectricTestRunner::class)
class PayRulesTest {
    private val app = AppStart()

    @Before fun clean() = freshPrefs()
    @After fun stop() = app.stop()

    /** USD notes for a 120 total: round-ups equal to the total and the 20 note (total past it) are left out. */
    @Test fun cashChangeAmountsFollowTheCurrencyAndAreSaved() {
        app.server.data.startup = app.server.data.startup.copy(currencyCode = "USD")
        val a = openPaymentMethod(app) { App.instance.appComponent.cartManager.addLine(1004, 1, emptyList()) }
        a.findViewById<View>(R.id.cash).performClick()
        val change = a.findViewById<ViewGroup>(R.id.change_for)
        assertEquals(listOf("150 $", "200 $"), (0 until change.childCount).map { (change.getChildAt(it) as TextView).text.toString() })
        click("200 $")
        a.onBackPressedDispatcher.onBackPressed()
        assertEquals("cash", AppPreferences.orderDetails.paymentMethod?.type)
        assertEquals(200, AppPreferences.orderDetails.changeFor)
    }

    /** Region 1 needs an e-mail for online card payment: a bad address saves nothing, a good one the profile and the choice. */
    @Test fun missingEmailIsAskedBeforeTheChoiceIsSaved() {
        val profiles = app.server.data.profiles
        profiles[StubData.PHONE] = profiles[StubData.PHONE]!!.copy(email = "")
        val a = openPaymentMethod(app)
        a.findViewById<View>(R.id.online_card).performClick()
        for (email in listOf("not-an-email", "new@deliveryguru.example")) {
            a.onBackPressedDispatcher.onBackPressed()
            app.texts { "Email required" in it }
            (views().first { it is EditText } as EditText).setText(email)
            click(a.getString(R.string.ok))
            app.texts(1_000) { false }
            if (email == "not-an-email") assertFalse(a.isFinishing || AppPreferences.savedPaymentMethod != null)
        }
        app.texts { a.isFinishing }
        assertEquals("new@deliveryguru.example", profiles[StubData.PHONE]!!.email)
        assertEquals("online_card", AppPreferences.savedPaymentMethod?.type)
    }

    @Test fun paidOrderClosesThePaymentScreen() {
        signIn(app)
        app.server.data.markPaid(1)
        val intent = Intent(RuntimeEnvironment.getApplication(), OnlinePaymentActivity::class.java).putExtra("PARAM_ORDER_ID", 1L)
        val a = app.open(OnlinePaymentActivity::class.java, intent)
        app.texts { "Close" in it }
        assertNull(a.binding.webView.url)
        click("Close")
        assertTrue(a.isFinishing)
    }
}
