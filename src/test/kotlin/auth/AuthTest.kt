package auth

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.BrandsStartup
import com.telvavik.deliveryguru.entity.AuthMethodType
import com.telvavik.deliveryguru.ui.auth.AuthActivity
import com.telvavik.deliveryguru.ui.auth.TelegramAuthActivity
import com.telvavik.deliveryguru.ui.editprofile.EditProfileActivity
import com.telvavik.deliveryguru.ui.widget.PhoneCodeView
import com.telvavik.deliveryguru.utils.AppPreferences
import java.time.Duration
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
import server.StubData.Companion.PHONE
import server.auth
import start.AppStart

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    private val app = AppStart()
    private val signedIn get() = AppPreferences.authToken.isNotEmpty()

    @After fun stop() = app.stop()

    /** The sign-in screen as after the app's startup: the first brand (telegram on), the code field of [method]. */
    private fun open(method: AuthMethodType? = null, emailRequired: Boolean = false): AuthActivity {
        AppPreferences.authToken = ""
        AppPreferences.brandsStartup = BrandsStartup(brands = app.server.data.brands.map { it.copy(emailRequired = emailRequired) })
        AppPreferences.authMethodType = method
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECEIVE_SMS")
        return app.open(AuthActivity::class.java)
    }

    private fun Activity.view(id: Int): View = findViewById(id)

    private fun AuthActivity.fill(phone: String = "+$PHONE", name: String = "Ann", terms: Boolean = true) {
        findViewById<EditText>(R.id.phone_input_text).setText(phone)
        findViewById<EditText>(R.id.text_input).setText(name)
        findViewById<CheckBox>(R.id.terms_check_box).isChecked = terms
    }

    /** Sends the code for [phone], waits for the code step and returns the code the server sent. */
    private fun AuthActivity.toCodeStep(phone: String = PHONE): String {
        fill("+$phone")
        view(R.id.sms_button).performClick()
        app.texts { "Enter code" in it }
        return app.server.auth.codes.getValue(phone)
    }

    /** Clicks the button labelled [text] in the topmost window (dialogs first). */
    private fun click(text: String) {
        fun find(v: View): View? = if (v is Button && v.text.toString() == text && v.isShown) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").reversed().firstNotNullOf { find(it) }.performClick()
    }

    @Test fun invalidInputKeepsButtonsDisabled() {
        val a = open()
        a.fill()
        assertTrue(a.view(R.id.sms_button).isEnabled)
        a.fill(phone = "+7999")
        assertFalse(a.view(R.id.sms_button).isEnabled)
        a.fill(name = " ")
        assertFalse(a.view(R.id.sms_button).isEnabled)
    }

    @Test fun termsGateEveryButton() {
        val a = open()
        a.fill(terms = false)
        assertFalse(a.view(R.id.sms_button).isEnabled || a.view(R.id.telegram_button).isEnabled)
        a.view(R.id.terms_check_box).performClick()
        assertTrue(a.view(R.id.sms_button).isEnabled && a.view(R.id.telegram_button).isEnabled)
    }

    @Test fun sendCodeOpensCodeStep() {
        val a = open()
        a.toCodeStep()
        assertTrue(app.screenTexts().any { it.startsWith("You can ask for a new code") })
        assertTrue(a.view(R.id.code_input).isShown)
        assertFalse(a.view(R.id.phone_input).isShown || a.view(R.id.sms_button).isShown || a.view(R.id.telegram_button).isShown)
    }

    @Test fun codeAlreadySentStillOpensCodeStep() {
        app.server.auth.sentAt[PHONE] = System.currentTimeMillis()
        val a = open()
        a.fill()
        a.view(R.id.sms_button).performClick()
        assertTrue("Enter code" in app.texts { "Enter code" in it })
    }

    @Test fun wrongCodeShowsErrorThenClears() {
        val a = open()
        val wrong = a.toCodeStep().map { '0' + (it - '0' + 1) % 10 }.joinToString("")
        val field = a.findViewById<PhoneCodeView>(R.id.code_input)
        // A letter is ignored and DEL takes back the digit before it.
        (listOf(KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_DEL) + wrong.map { KeyEvent.KEYCODE_0 + (it - '0') }).forEach {
            Thread.sleep(60)
            field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, it))
        }
        assertEquals(wrong, field.text)
        // The shake's end clears the code for the next try.
        assertTrue(app.texts { t -> t.any { "Wrong code" in it } && field.text.isEmpty() }.any { "Wrong code" in it })
    }

    @Test fun rightCodeSignsInWithResultOk() {
        val a = open(AuthMethodType.SMS)
        a.findViewById<EditText>(R.id.code_input).setText(a.toCodeStep())
        app.texts { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(signedIn)
    }

    @Test fun missingRequiredEmailAsksForItBeforeResultOk() {
        val a = open(AuthMethodType.SMS, emailRequired = true)
        a.findViewById<EditText>(R.id.code_input).setText(a.toCodeStep("79990000001"))
        app.texts { shadowOf(a).peekNextStartedActivityForResult() != null }
        val next = shadowOf(a).nextStartedActivityForResult
        assertEquals(EditProfileActivity::class.java.name, next.intent.component?.className)
        assertTrue(next.intent.getBooleanExtra(EditProfileActivity.PARAM_FIELDS_REQUIRED, false) && !a.isFinishing)
        shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, null)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
    }

    @Test fun telegramSignInReturnsOk() {
        val a = open()
        a.fill()
        a.view(R.id.telegram_button).performClick()
        app.texts { shadowOf(a).peekNextStartedActivityForResult() != null }
        val started = generateSequence { shadowOf(a).nextStartedActivityForResult }.first { it.requestCode == 100 }
        val tg = app.open(TelegramAuthActivity::class.java, started.intent)
        app.texts { tg.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(tg).resultCode)
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null)
        app.texts { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(signedIn)
    }

    @Test fun telegramTimeoutShowsErrorAndCloses() {
        val tg = app.open(TelegramAuthActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        app.texts { "Telegram sign-in failed" in it }
        click("OK")
        assertTrue(tg.isFinishing)
        assertFalse(shadowOf(tg).resultCode == Activity.RESULT_OK)
    }

    private fun profile(): EditProfileActivity {
        AppPreferences.authToken = app.server.data.newSession(PHONE)
        return app.open(EditProfileActivity::class.java).also { app.texts { "Test User" in it } }
    }

    @Test fun editProfileLoadsAndSaves() {
        val p = profile()
        assertTrue("test@deliveryguru.example" in app.screenTexts())
        p.findViewById<EditText>(R.id.name_input).setText(" Ann ")
        p.view(R.id.save_button).performClick()
        app.texts { app.server.data.profiles.getValue(PHONE).name == "Ann" }
        assertEquals("Ann", app.server.data.profiles.getValue(PHONE).name)
    }

    @Test fun invalidEmailIsNotSaved() {
        val p = profile()
        p.findViewById<EditText>(R.id.email_input).setText("ann@mail")
        p.view(R.id.save_button).performClick()
        assertEquals(p.getString(R.string.bg_profile_address_invalid_email), p.binding.emailLayout.error?.toString())
        assertFalse(p.view(R.id.save_button).isEnabled)
        assertEquals("test@deliveryguru.example", app.server.data.profiles.getValue(PHONE).email)
    }

    @Test fun logOutEndsSession() {
        val p = profile()
        p.view(R.id.logout_button).performClick()
        app.texts { "Log out of your profile?" in it }
        click("Log out")
        assertTrue(p.isFinishing && !signedIn)
    }

    @Test fun deleteAccountRemovesProfileAndSession() {
        val p = profile()
        p.view(R.id.delete_button).performClick()
        app.texts { "Delete account?" in it }
        click("Delete")
        app.texts { p.isFinishing }
        assertTrue(PHONE !in app.server.data.profiles && !signedIn)
    }
}
