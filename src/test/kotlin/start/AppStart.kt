/*
 * Drives the app under Robolectric against a StubServer. open starts the server on first use,
 * points ApiClient at it and builds an activity up to resumed, remembering it as the current
 * screen; texts pumps the main looper while polling the visible texts of every window. launch
 * combines them: it runs the launcher and, when the launcher finishes itself, follows to the brand
 * list, picks the first brand and follows again. follow relies on activity and shown still being
 * the screen that started the next one, so it must run before any other open.
 */
package start

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.telvavik.deliveryguru.utils.AppPreferences
import network.ApiClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import server.StubServer

/** The host's part of the start: the stand-in server on loopback, the app pointed at it, the launcher activity shown. */
class AppStart(val server: StubServer = StubServer()) {
    /**
     * Set by open; reading it before any open throws.
     */
    lateinit var activity: Activity
    private var started = false
    private var shown: ActivityController<out Activity>? = null

    /** What the brand list showed when the start passed through it; empty when the start went straight to a menu. */
    var brandList: List<String> = emptyList()

    init {
        // AppPreferences is a process-wide object holding the first test's preferences: each test starts from none.
        AppPreferences.sharedPreferences.edit().clear().commit()
        AppPreferences.preferences.edit().clear().commit()
    }

    /**
     * Launches the manifest's launcher activity (the Application is the manifest's App) and runs the main looper
     * until [ready] holds for the screen's texts or [timeoutMs] passes: Rx work and network calls run on their own threads.
     * A first start with several brands hands over to the brand list: the first brand is picked there, as a user would.
     */
    fun launch(timeoutMs: Long = 20_000, ready: (List<String>) -> Boolean): List<String> {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // The launcher is found through the MAIN/LAUNCHER filter within this package; if none is
        // found, the !! throws.
        val name = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        val launcher = open(Class.forName(name).asSubclass(Activity::class.java), intent)
        texts(timeoutMs) { launcher.isFinishing || ready(it) }
        // A launcher that finished itself is taken to have handed over to the brand list.
        if (launcher.isFinishing) {
            val brand = server.data.brands.first().name
            val list = follow()
            brandList = texts(timeoutMs) { brand in it }
            // The brand text itself may not take clicks, so clickable climbs to the nearest
            // clickable ancestor.
            clickable(list.window.decorView, brand)!!.performClick()
            follow()
        }
        return texts(timeoutMs, ready)
    }

    /** Opens the screen the current one started last, as the system would: the one left stops, or ends if finished. */
    private fun follow(): Activity {
        val next = shadowOf(activity).nextStartedActivity
        // Hidden so that screenTexts, which walks every window still in mViews, stops picking up
        // the old screen's texts.
        activity.window.decorView.visibility = View.INVISIBLE
        // Destroyed only when finishing; otherwise it stays stopped, like a screen left in the
        // back stack.
        shown!!.pause().stop().let { if (activity.isFinishing) it.destroy() }
        return open(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next)
    }

    /**
     * Finds the first visible TextView with exactly this text, depth-first, then returns it or its
     * nearest clickable ancestor; no match gives null, and a match with no clickable ancestor
     * throws NoSuchElementException.
     */
    private fun clickable(view: View, text: String): View? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView && view.text?.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { clickable(view.getChildAt(it), text) }
        else -> null
    }?.let { found -> generateSequence(found) { it.parent as? View }.first { it.isClickable } }

    /** Starts the server (once) and creates [cls] with [intent] through to its resumed state. */
    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): T {
        // The server starts on the first open only, and ApiClient's base URL becomes the address
        // start returns.
        if (!started) ApiClient.baseUrl = server.start().also { started = true }
        return Robolectric.buildActivity(cls, intent).setup().also { shown = it }.get().also { activity = it }
    }

    /** Runs the main looper until [ready] holds for the screen's texts or [timeoutMs] passes; returns the last texts. */
    fun texts(timeoutMs: Long = 20_000, ready: (List<String>) -> Boolean): List<String> {
        val deadline = System.currentTimeMillis() + timeoutMs
        var texts = screenTexts()
        // ready is tried before any pumping, so a screen that is already ready returns at once; a
        // ready that never holds runs the full timeout, which callers use as a fixed wait.
        while (!ready(texts) && System.currentTimeMillis() < deadline) {
            // The sleep lets work on other threads deliver; idle then runs what they posted to the
            // main looper.
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            texts = screenTexts()
        }
        return texts
    }

    /** The visible texts of every window on screen (the activity, dialogs), in view-tree order. */
    fun screenTexts(): List<String> =
        ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").flatMap { texts(it) }

    fun stop() = server.stop()

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
