/*
 * Robolectric tests drive the sign-in, telegram and profile screens against the test server
 * reached through app.server, then check enabled buttons, visible texts, activity results and
 * stored server data. Helpers seed preferences before a screen opens, fill in the form, move to
 * the code step and click dialog buttons by their label. app.texts takes a condition and returns
 * screen texts that the assertions search again, and the app is stopped after every test.
 */
package auth

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.telvavik.deliveryguru.R
import com.telvavik.deliveryguru.data.api.models.BrandsStartup
import com.telvavik.deliveryguru.entity.AuthMethodType
import com.telvavik.deliveryguru.ui.auth.AuthActivity
import com.telvavik.deliveryguru.ui.auth.TelegramAuthActivity
import com.telvavik.deliveryguru.ui.editprofile.EditProfileActivity
import com.telvavik.deliveryguru.ui.widget.CodeDigitView
import com.telvavik.deliveryguru.ui.widget.PhoneCodeView
import com.telvavik.deliveryguru.utils.AppPreferences
import java.net.URL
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import server.StubData.Companion.PHONE
import server.auth
import start.AppStart

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    private val app = AppStart()
    /**
     * Being signed in means a non-empty stored token, which open clears before each sign-in
     * screen.
     */
    private val signedIn get() = AppPreferences.authToken.isNotEmpty()
    private val ok = Activity.RESULT_OK

    @After fun stop() = app.stop()

    /** As after the startup: the first brand (telegram on), the code field of [method]. */
    private fun open(method: AuthMethodType? = null, emailRequired: Boolean = false): AuthActivity {
        AppPreferences.authToken = ""
        // Every brand gets the requested emailRequired flag, so a test can switch the email
        // requirement on for all brands.
        AppPreferences.brandsStartup = BrandsStartup(brands = app.server.data.brands.map { it.copy(emailRequired = emailRequired) })
        AppPreferences.authMethodType = method
        // Granted so the screen can receive the retrieved-SMS broadcast that one test sends.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECEIVE_SMS")
        return app.open(AuthActivity::class.java)
    }

    private fun Activity.view(id: Int): View = findViewById(id)
    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)

    /**
     * The defaults form a valid entry of the test phone with a plus, a name and ticked terms, and
     * each argument can break one part.
     */
    private fun AuthActivity.fill(phone: String = "+$PHONE", name: String = "Ann", terms: Boolean = true) {
        type(R.id.phone_input_text, phone)
        type(R.id.text_input, name)
        findViewById<CheckBox>(R.id.terms_check_box).isChecked = terms
    }

    /**
     * Takes the number without the plus and adds it here, because the test server keys its codes
     * by the bare number.
     */
    private fun AuthActivity.send(phone: String = PHONE) {
        fill("+$phone")
        view(R.id.sms_button).performClick()
    }

    private fun codeStep() = "Enter code" in app.texts { "Enter code" in it }

    /** Returns the code the server sent. */
    private fun AuthActivity.toCodeStep(phone: String = PHONE): String = send(phone).let { codeStep(); app.server.auth.codes.getValue(phone) }

    /** Clicks the button [text] of the topmost window. */
    private fun click(text: String) {
        // A depth-first search for a shown Button with exactly this text, where the first match in
        // child order wins.
        fun find(v: View): View? = if (v is Button && v.text.toString() == text && v.isShown) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Reads the window manager's private list of root views. Reversing it puts the most
        // recently added window, such as a dialog, first, and firstNotNullOf throws when no window
        // holds the button.
        ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").reversed().firstNotNullOf { find(it) }.performClick()
    }

    /**
     * Valid entries enable the send button, while a too-short phone or a blank name disables it
     * again.
     */
    @Test fun invalidInputKeepsButtonsDisabled() {
        val a = open()
        val sms = a.view(R.id.sms_button)
        a.fill()
        assertTrue(sms.isEnabled)
        a.fill(phone = "+7999")
        assertFalse(sms.isEnabled)
        a.fill(name = " ")
        assertFalse(sms.isEnabled)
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
        assertTrue(app.screenTexts().any { it.startsWith("You can ask for a new code") } && a.view(R.id.code_input).isShown)
        assertFalse(a.view(R.id.phone_input).isShown || a.view(R.id.sms_button).isShown || a.view(R.id.telegram_button).isShown)
    }

    @Test fun codeAlreadySentStillOpensCodeStep() {
        // Marks a code as just sent for the test phone, so the send request finds a code already
        // sent, yet the screen must still advance.
        app.server.auth.sentAt[PHONE] = System.currentTimeMillis()
        open().send()
        assertTrue(codeStep())
    }

    @Test fun requiredCaptchaComesBeforeTheCode() {
        app.server.auth.captchaRequired = true
        val web = open().apply { send() }.findViewById<WebView>(R.id.captcha_web_view)
        app.texts { web.isShown }
        assertTrue(web.isShown && app.server.auth.codes.isEmpty())
        // Hands the captcha page's success redirect to the web view client, which lets the flow go
        // on to request the code.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://terms.service.example/success?token=t")
        assertTrue(codeStep())
    }

    @Test fun wrongCodeShowsErrorThenClears() {
        val a = open()
        // Shifts every digit of the real code up by one modulo 10. For example, 1239 becomes 2340,
        // so the entry has the right length and is surely wrong.
        val wrong = a.toCodeStep().map { '0' + (it - '0' + 1) % 10 }.joinToString("")
        val field = a.findViewById<PhoneCodeView>(R.id.code_input)
        // A letter is ignored and DEL takes back the digit before it; a key's release types nothing.
        (listOf(KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_DEL) + wrong.map { KeyEvent.KEYCODE_0 + (it - '0') }).forEach { key ->
            listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { Thread.sleep(60); field.dispatchKeyEvent(KeyEvent(it, key)) }
        }
        // The keys 9, A and DEL leave the field empty, because A is ignored and DEL removes the 9,
        // so only the wrong code remains.
        assertEquals(wrong, field.text)
        // The shake's end clears the code for the next try.
        assertTrue(app.texts { t -> t.any { "Wrong code" in it } && field.text.isEmpty() }.any { "Wrong code" in it })
        // Off the window the cursor no longer blinks.
        val digit = a.findViewById<CodeDigitView>(R.id.code_digit_1).apply { (field.parent as ViewGroup).removeView(field) }
        val blink = digit.blinkOn
        // 600 ms spans more than one 500 ms blink period, so a cell that was still blinking would
        // have flipped at least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(blink, digit.blinkOn)
    }

    @Test fun rightCodeSignsInWithResultOk() {
        val a = open(AuthMethodType.SMS)
        a.type(R.id.code_input, a.toCodeStep())
        // Typing the whole code submits it, and the wait lasts until the activity is finishing.
        app.texts { a.isFinishing }
        assertTrue(shadowOf(a).resultCode == ok && signedIn)
    }

    @Test fun retrievedSmsSignsInAndNewProfileTakesTypedName() {
        val a = open(AuthMethodType.SMS)
        val code = a.toCodeStep("79990000002")
        // Delivers the code through an SMS Retriever broadcast guarded by its send permission
        // instead of typing it.
        a.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Code $code\nFA+9qCX9VSu"), SmsRetriever.SEND_PERMISSION)
        app.texts { a.isFinishing }
        assertTrue(shadowOf(a).resultCode == ok && signedIn)
        assertEquals("Ann", app.server.data.profiles.getValue("79990000002").name)
    }

    @Test fun codeCheckWithoutNetworkShowsConnectionError() {
        val a = open(AuthMethodType.SMS)
        val code = a.toCodeStep()
        // Stopping the app takes the test server down between sending the code and checking it.
        app.stop()
        a.type(R.id.code_input, code)
        assertTrue(app.texts { t -> t.any { "Connection error" in it } }.any { "Connection error" in it })
    }

    @Test fun agreementLinksOpenServedPages() {
        val a = open()
        // Clicks every clickable span of both agreement texts in order, and each click starts a
        // screen whose URL extra is fetched next.
        val titles = listOf(R.id.terms_text, R.id.sms_subscription_text).flatMap { id ->
            val text = a.findViewById<TextView>(id).text as Spanned
            text.getSpans(0, text.length, ClickableSpan::class.java).map {
                it.onClick(a.view(id))
                // Downloads the page at that URL and takes the text of its first h1. A page
                // without an h1 yields null, which fails the list comparison.
                Regex("<h1>(.*)</h1>").find(URL(shadowOf(a).nextStartedActivity.getStringExtra("PARAM_URL")).readText())?.groupValues?.get(1)
            }
        }
        assertEquals(listOf("Terms of use", "Privacy policy", "Newsletter terms"), titles)
    }

    @Test fun missingRequiredEmailAsksForItBeforeResultOk() {
        // With an email required by every brand, signing in with this number leads to profile
        // editing with required fields instead of finishing.
        val a = open(AuthMethodType.SMS, emailRequired = true)
        a.type(R.id.code_input, a.toCodeStep("79990000001"))
        app.texts { shadowOf(a).peekNextStartedActivityForResult() != null }
        val next = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(EditProfileActivity::class.java.name, next.component?.className)
        assertTrue(next.getBooleanExtra(EditProfileActivity.PARAM_FIELDS_REQUIRED, false) && !a.isFinishing)
        shadowOf(a).receiveResult(next, ok, null)
        assertEquals(ok, shadowOf(a).resultCode)
    }

    @Test fun telegramSignInReturnsOk() {
        val a = open()
        a.fill()
        a.view(R.id.telegram_button).performClick()
        app.texts { shadowOf(a).peekNextStartedActivityForResult() != null }
        // Drains the started activities until the one with the telegram request code, then reuses
        // its intent to open the telegram screen.
        val started = generateSequence { shadowOf(a).nextStartedActivityForResult }.first { it.requestCode == AuthActivity.TELEGRAM_REQUEST_CODE }.intent
        val tg = app.open(TelegramAuthActivity::class.java, started)
        app.texts { tg.isFinishing }
        assertEquals(ok, shadowOf(tg).resultCode)
        // Passes the telegram screen's OK back to the sign-in screen as its activity result.
        shadowOf(a).receiveResult(started, ok, null)
        app.texts { a.isFinishing }
        assertTrue(shadowOf(a).resultCode == ok && signedIn)
    }

    @Test fun telegramTimeoutShowsErrorAndCloses() {
        val tg = app.open(TelegramAuthActivity::class.java)
        // Running the main looper 121 s ahead goes past TIMEOUT_MS of 120 s, so the pending
        // sign-in fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        app.texts { "Telegram sign-in failed" in it }
        click("OK")
        assertTrue(tg.isFinishing && shadowOf(tg).resultCode != ok)
    }

    private fun profile(): EditProfileActivity {
        // A fresh server session token for the test phone lets the profile screen open already
        // signed in.
        AppPreferences.authToken = app.server.data.newSession(PHONE)
        return app.open(EditProfileActivity::class.java).also { app.texts { "Test User" in it } }
    }

    /**
     * Reads the server's stored profile on each access, so it reflects any later saves.
     */
    private val saved get() = app.server.data.profiles.getValue(PHONE)

    @Test fun editProfileLoadsAndSaves() {
        val p = profile()
        assertTrue("test@deliveryguru.example" in app.screenTexts())
        // The padded name must be stored trimmed.
        p.type(R.id.name_input, " Ann ")
        p.view(R.id.save_button).performClick()
        app.texts { saved.name == "Ann" }
        assertEquals("Ann", saved.name)
    }

    @Test fun requiredBirthdayAndGenderPicksEnableSave() {
        // Requiring birthday and gender on all brands and passing the required-fields flag makes
        // both pickers mandatory.
        AppPreferences.brandsStartup = BrandsStartup(brands = app.server.data.brands.map { it.copy(birthdayRequired = true, genderRequired = true) })
        AppPreferences.authToken = app.server.data.newSession(PHONE)
        val intent = Intent(RuntimeEnvironment.getApplication(), EditProfileActivity::class.java).putExtra(EditProfileActivity.PARAM_FIELDS_REQUIRED, true)
        val p = app.open(EditProfileActivity::class.java, intent).also { app.texts { "Test User" in it } }
        p.type(R.id.name_input, "Ann")
        p.view(R.id.save_button).performClick()
        assertTrue("Required field" in app.screenTexts() && !p.view(R.id.save_button).isEnabled)
        // Opens the gender choice dialog, and the next line picks its first entry.
        p.view(R.id.gender_input).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        p.view(R.id.birthday_input).performClick()
        // Idles the looper so the date picker dialog is showing before its OK button is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        click("OK")
        assertTrue(p.view(R.id.save_button).isEnabled)
        p.view(R.id.save_button).performClick()
        app.texts { p.isFinishing }
        assertTrue(shadowOf(p).resultCode == ok && saved.birthday != null && saved.gender != null)
    }

    @Test fun invalidEmailIsNotSaved() {
        val p = profile()
        p.type(R.id.email_input, "ann@mail")
        p.view(R.id.save_button).performClick()
        // The field shows the invalid-email error, save stays disabled, and the stored email is
        // left unchanged.
        assertEquals(p.getString(R.string.bg_profile_address_invalid_email), p.binding.emailLayout.error?.toString())
        assertFalse(p.view(R.id.save_button).isEnabled)
        assertEquals("test@deliveryguru.example", saved.email)
    }

    @Test fun logOutEndsSession() {
        val p = profile()
        p.view(R.id.logout_button).performClick()
        app.texts { "Log out of your profile?" in it }
        click("Log out")
        assertTrue(p.isFinishing && !signedIn)
    }
}
