package menu

import com.telvavik.deliveryguru.data.api.models.PaymentMethod
import com.telvavik.deliveryguru.entity.OrderDetails
import com.telvavik.deliveryguru.entity.ShippingType
import com.telvavik.deliveryguru.utils.AppPreferences
import com.telvavik.deliveryguru.utils.BasePreferences
import com.telvavik.deliveryguru.utils.Currency
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before fun clear() { AppPreferences.sharedPreferences.edit().clear().commit() }

    @Test
    fun typedValuesSurviveANewInstance() {
        AppPreferences.orderDetails = OrderDetails().apply { shippingType = ShippingType.PICKUP; changeFor = 1000 }
        AppPreferences.selectedBrandId = 2
        AppPreferences.geoRegionId = 7
        val fresh = BasePreferences(ReflectionHelpers.getField<Context>(AppPreferences, "context"), ReflectionHelpers.getField(AppPreferences, "appMoshi"))
        val details: OrderDetails by fresh.classProp("ORDER_DETAILS")
        val brand: Int? by fresh.kIntNullable("selectedBrandId")
        val region: Long by fresh.kLong("GEO_REGION_ID")
        assertEquals(ShippingType.PICKUP, details.shippingType)
        assertEquals(1000, details.changeFor)
        assertEquals(2, brand)
        assertEquals(7L, region)
    }

    @Test
    fun currencyFallsBackToRubAndLocaleToTheDevice() {
        AppPreferences.currencyCode = "kgs"
        assertEquals(Currency.KGS, AppPreferences.currency)
        AppPreferences.currencyCode = "XYZ"
        assertEquals(Currency.RUB, AppPreferences.currency)
        AppPreferences.language = "ky"
        assertEquals("ky", AppPreferences.locale.language)
        AppPreferences.settingsLanguage = "de"
        assertEquals(Locale.getDefault(), AppPreferences.locale)
    }

    @Test
    fun paymentResetOnlyForCashWithChangeWhenTheTotalMoved() {
        AppPreferences.lastPaymentMethodPrice = 500
        AppPreferences.orderDetails = OrderDetails().apply { paymentMethod = PaymentMethod("cash", "Cash"); changeFor = 1000 }
        AppPreferences.updateResetPaymentFlag(650)
        assertTrue(AppPreferences.resetPaymentMethod)
        AppPreferences.updateResetPaymentFlag(500)
        assertFalse(AppPreferences.resetPaymentMethod)
        AppPreferences.orderDetails = AppPreferences.orderDetails.apply { changeFor = null }
        AppPreferences.updateResetPaymentFlag(650)
        assertFalse(AppPreferences.resetPaymentMethod)
    }
}
