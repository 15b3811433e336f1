/*
 * Runs the app's start under Robolectric as a JUnit method, waits until any seeded dish name is on
 * screen, then prints the brand list if one was passed, the screen shown with the server URL, and
 * its texts.
 */
package start

import network.ApiClient
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's start (not a test: run by name, see README): prints what the launcher screen shows. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val start = AppStart()
        // A name from any seeded menu counts as a menu being shown.
        val dishes = start.server.data.menus.values.flatMap { menu -> menu.items.map { it.name } }
        try {
            val texts = start.launch { texts -> texts.any { it in dishes } }
            if (start.brandList.isNotEmpty()) println("The brand list shows (the first brand is picked):\n  ${start.brandList.joinToString("\n  ")}")
            println("${start.activity.javaClass.name} (server ${ApiClient.baseUrl}) shows:")
            texts.forEach { println("  $it") }
        } finally {
            start.stop()
        }
    }
}
