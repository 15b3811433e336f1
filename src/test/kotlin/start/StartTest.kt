/*
 * Checks that a launch against the seeded server passes through the brand list and ends on a menu
 * showing a group and a dish.
 */
package start

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherShowsTheStandInMenu() {
        val start = AppStart()
        try {
            // The seed lists two brands: the start shows both, picks the first and shows its menu: group "Pizza" with "Margherita".
            val texts = start.launch { "Margherita" in it }
            assertTrue("brand list shows ${start.brandList}", "Pizza Place" in start.brandList && "Sushi Bar" in start.brandList)
            assertTrue("screen shows $texts", "Pizza" in texts && "Margherita" in texts)
        } finally {
            // Stops the server even when launch or an assertion throws.
            start.stop()
        }
    }
}
