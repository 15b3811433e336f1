package zzscratch

import android.os.Looper
import com.telvavik.deliveryguru.entity.ShippingType
import com.telvavik.deliveryguru.utils.AppPreferences
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.AppStart

@RunWith(RobolectricTestRunner::class)
class MenuScratch {
    @Test
    fun warn() {
        val s = AppStart()
        try {
            AppPreferences.addressSelected = true
            AppPreferences.geoRegionId = 2
            AppPreferences.orderDetails = AppPreferences.orderDetails.apply { shippingType = ShippingType.DELIVERY }
            val t = s.launch { t -> t.contains("Switch to pickup") }
            println("WARN: $t")
        } finally { s.stop() }
    }
}
