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
            // The seeded first brand's menu: group "Pizza" with "Margherita".
            val texts = start.launch { "Margherita" in it }
            assertTrue("screen shows $texts", "Pizza" in texts && "Margherita" in texts)
        } finally {
            start.stop()
        }
    }
}
