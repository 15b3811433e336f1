/*
 * Robolectric tests that open screens directly through AppStart, against its stub server, and
 * check what a screen shows or which screen a click starts. JUnit makes a new instance for each
 * test, so each test gets its own AppStart, whose construction clears the stored preferences, and
 * stop shuts that test's server afterwards. Tests that need a session call signedIn first.
 */
package pay

import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.ui.about.FeedbackActivity
import com.telvavik.deliveryguru.ui.bonuspoints.BonusPointsHistoryActivity
import com.telvavik.deliveryguru.ui.cards.CardsActivity
import com.telvavik.deliveryguru.ui.checkout.paymentmethod.PaymentMethodActivity
import com.telvavik.deliveryguru.ui.editprofile.EditProfileActivity
import com.telvavik.deliveryguru.utils.AppPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StubData.Companion.PHONE
import start.AppStart

// Screens and checks that only the app's own starts reach.
@RunWith(RobolectricTestRunner::class)
class EntryPointsTest {
    private val app = AppStart()

    @After fun stop() = app.stop()

    private fun signedIn() {
        // The token is stored before launch, so the whole start already runs with this session.
        AppPreferences.authToken = app.server.data.newSession(PHONE)
        app.launch { "Classic" in it }
    }

    @Test fun paymentMethodShowsSavedCardsOnFirstOpen() {
        signedIn()
        val a = app.open(PaymentMethodActivity::class.java).also { app.texts { "Card online" in it } }
        a.findViewById<View>(R.id.online_card).performClick()
        // texts returns the last texts even when it times out, so a card that never shows fails
        // this assertion.
        assertTrue("Visa *4242" in app.texts { "Visa *4242" in it })
    }

    @Test fun profileOpensSavedCardsAndBonusHistory() {
        val a = app.open(EditProfileActivity::class.java)
        for ((id, screen) in listOf(R.id.cards_button to CardsActivity::class.java, R.id.bonus_points_button to BonusPointsHistoryActivity::class.java)) {
            a.findViewById<View>(id).performClick()
            // nextStartedActivity removes the intent it returns, so each pass sees only the start
            // its own click caused; no start gives null and fails the comparison.
            assertEquals(screen.name, shadowOf(a).nextStartedActivity?.component?.className)
        }
    }

    // The seed holds an unread notification: a drawer screen shows the badge without the notifications screen opened.
    @Test fun drawerScreenShowsUnreadBadgeFromServer() {
        signedIn()
        val items = app.open(FeedbackActivity::class.java).findViewById<ViewGroup>(R.id.items_layout)
        val badge = items.getChildAt(items.childCount - 1).findViewById<View>(R.id.image_view)
        // The wait ignores the texts and polls the badge itself, pumping the looper until it shows
        // or 20 s pass.
        app.texts { badge.isVisible }
        assertTrue(badge.isVisible)
    }
}
