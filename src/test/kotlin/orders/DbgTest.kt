package orders

import com.bumptech.glide.checkConnection
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.ui.order.OrderActivity
import com.telvavik.deliveryguru.utils.AppPreferences
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.StubData
import start.AppStart

@RunWith(RobolectricTestRunner::class)
class DbgTest {
    @Test fun dbg() {
        val app = AppStart()
        AppPreferences.selectedBrandId = 1
        AppPreferences.authToken = app.server.data.newSession(StubData.PHONE)
        val a = app.open(OrderActivity::class.java, OrderActivity.newIntent(RuntimeEnvironment.getApplication(), 1))
        app.texts { "Margherita" in it }
        println("DBG conn " + a.checkConnection(a.dialogManager) + " brand " + a.presenter.brandsRepository.getBrandId())
        println("DBG menu " + runCatching { App.instance.appComponent.menuRepository.getMenu(false).blockingGet().items.map { it.id } })
        app.stop()
    }
}
