/*
 * Checks core rules in Robolectric through the real App component: API errors and their Gson round
 * trip, visibility ranking, the calculator's formulas, working hours across midnight and time
 * zones, preference defaults and JSON values, and cart merging and persistence. clear empties
 * preferences before each test, so defaults and the stored cart start empty. Tests that reach the
 * network start their own server and point ApiClient at it.
 */
package core

import app.calculator.CalculatorEngine
import app.visibility.PackageVisibility
import carts.addLine
import cart.CartItem
import cart.CartManager
import com.telvavik.deliveryguru.App
import com.telvavik.deliveryguru.data.api.models.Region
import com.telvavik.deliveryguru.data.api.models.ShippingMethod
import com.telvavik.deliveryguru.data.api.models.ShippingMethods
import com.telvavik.deliveryguru.data.api.models.WorkingHour
import com.telvavik.deliveryguru.entity.BrandMenuStorageModel
import com.telvavik.deliveryguru.entity.MenuStorageModel
import com.telvavik.deliveryguru.entity.ShippingType
import com.telvavik.deliveryguru.utils.AppPreferences as Prefs
import com.telvavik.deliveryguru.utils.ValueUtils
import helpers.Utilities
import io.reactivex.rxjava3.core.Single
import java.math.BigDecimal
import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities
import menu.ModifierMenuItem
import network.ApiClient
import network.ApiException
import network.ErrorType
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import repository.CartRepository
import server.StubServer
import storage.MenuItemEntity
import storage.MenuItemModifier

@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {
    private val component get() = App.instance.appComponent

    @Before fun clear() { Prefs.preferences.edit().clear().commit() }

    // Network: server and transport errors as the app's Api callers get them, and after the Gson round trip
    // by which checkout hands them to the cart (which branches on the type); ErrorType's frozen ordinals.
    @Test fun serverErrorsUnreachableServerAndGsonRoundTrip() {
        // ApiClient.baseUrl is set to the address start returns, so the app's Api calls go to this
        // server.
        val server = StubServer().also { ApiClient.baseUrl = it.start() }
        // Turns an error into the value and casts it. If the call succeeded, the cast throws and
        // the test fails.
        fun fail(call: Single<*>) = call.map<Any> { it }.onErrorReturn { it }.blockingGet() as ApiException
        val refused = fail(component.api.applyPromoCode(mapOf("code" to "nope")))
        server.stop()
        // Once the server is stopped, a call fails as NO_INTERNET_CONNECTION.
        assertEquals(ErrorType.NO_INTERNET_CONNECTION, fail(component.api.regions()).errorType)
        val gson = component.gson()
        val back = Utilities.fromJson(gson, Utilities.toJson(gson, refused), ApiException::class.java)!!
        listOf(refused, back).forEach { assertEquals(listOf(ErrorType.PROMO_CODE_INVALID, "Unknown promo code", 400), listOf(it.errorType, it.message, it.statusCode)) }
        // A type name the enum lacks reads back as UNKNOWN_ERROR and does not throw.
        assertEquals(ErrorType.UNKNOWN_ERROR, Utilities.fromJson(gson, """{"type":"NEWER_KIND"}""", ApiException::class.java)!!.errorType)
        // Fails if constants are inserted or reordered before these positions, or if the count of
        // 37 changes.
        assertEquals("UNKNOWN_ERROR ALREADY_SENT CUSTOMER_BLOCKED NO_INTERNET_CONNECTION CLOSED INCORRECT_DESIRED_AT 37",
            listOf(0, 6, 10, 13, 19, 20).joinToString(" ") { ErrorType.values()[it].name } + " ${ErrorType.values().size}")
    }

    // Package access is wider than private only.
    @Test fun packageVisibilityRanks() {
        val pkg = PackageVisibility.PACKAGE
        // compareTo gives 1 against private, -1 against protected and public, and 0 against
        // itself.
        assertEquals(listOf(1, -1, -1, 0), listOf(Visibilities.Private.INSTANCE, Visibilities.Protected.INSTANCE, Visibilities.Public.INSTANCE, pkg).map { pkg.compareTo(it) })
    }

    // Calculator: two pieces of dish + 50 option; names the code leaves unset fall back to the sums.
    @Test fun calculatorTotalsDiscountsAndBadCode() {
        val context = """{"delivery":150,"freeFrom":1000,"discountPercent":10,"discounts":[{"name":"Promo","percent":10}]}"""
        val code = "deliveryPrice = if(itemsPrice >= freeFrom, 0, delivery); discountedPrice = itemsPrice * (100 - discountPercent) / 100"
        // One cart item: 2 pieces of a dish at price with one option of 50.
        fun calc(f: String, price: Int) = CalculatorEngine(App.instance, f, context).calculate(listOf(CartItem(dish = ModifierMenuItem(price = BigDecimal(price)),
            product = CartItem.Product(2, listOf(ModifierMenuItem.Option(price = BigDecimal(50)))))))
        // (400 + 50) × 2 = 900, below 1000, so delivery is 150. The discount gives 900 × 90 / 100
        // = 810, and the total is 810 + 150 = 960.
        val paid = calc(code, 400)
        assertEquals("[900.00, 150.00, 810.00, 960.00, [Discount(name=Promo, percent=10)]]",
            listOf(paid.itemsPrice, paid.deliveryPrice, paid.discountedPrice, paid.total, paid.discounts).toString())
        // (450 + 50) × 2 = 1000 reaches freeFrom, so delivery is 0 and the total is the discounted
        // 900.
        assertEquals("0.00 900.00", calc(code, 450).let { "${it.deliveryPrice} ${it.total}" })
        // Precedence and fractional division: 1 + 6 − 1.5 + 0.1667 = 5.6667, shown at two places
        // as 5.67.
        assertEquals("5.67", calc("total = 1 + 2 * 3 - (4 - 1) / 2 + 1 / 6", 0).total.toString())
        // Unbalanced brackets, unknown functions, "==" and a dangling operator each throw
        // IllegalArgumentException.
        listOf("total = (1 + 2", "total = foo(1)", "total == 1", "total = 1 +").forEach {
            assertThrows(it, IllegalArgumentException::class.java) { calc(it, 400) }
        }
    }

    // Working hours: an end at or before the start runs past midnight; a region is judged in its own time.
    @Test fun workingHoursOpenClosedAndPastMidnight() {
        fun at(h: Int, m: Int = 0) = DateTime(2026, 12, 14, h, m)
        val night = WorkingHour(1, "22:00", "02:00")
        // The end is exclusive: 22:00 and 01:59 are open, 02:00 is closed, and so is 21:59 just
        // before the start.
        assertEquals(listOf(true, true, true, false, false), listOf(at(22), at(23), at(1, 59), at(2), at(21, 59)).map(night::isWorking))
        // With only a start given, 23:59 counts as open and 09:59 as closed.
        assertEquals(listOf(true, false), listOf(at(23, 59), at(9, 59)).map { WorkingHour(1, "10:00").isWorking(it) })
        val now = ValueUtils.nowAt(18000)
        // An open window from an hour before to an hour after now, taken at the region's offset,
        // on every weekday.
        val hours = (1..7).map { WorkingHour(it, now.minusHours(1).toString("HH:mm"), now.plusHours(1).toString("HH:mm")) }
        val region = Region(utcOffset = 18000, shippingMethods = listOf(ShippingMethod(ShippingType.PICKUP, workingHours = hours)))
        assertTrue(region.restaurantsWorking())
        // The same hours judged at offset 0 miss now, so the region's own offset decides.
        assertFalse(region.copy(utcOffset = 0).restaurantsWorking())
    }

    // Preferences: defaults before anything is stored; JSON values with money and lists.
    @Test fun preferenceDefaultsAndJsonValues() {
        // Defaults after clear: region confirmed, closed dialog not shown, no brand, no startup,
        // and one person.
        assertEquals(listOf(true, false, null, null, 1), listOf(Prefs.isRegionConfirmed, Prefs.closedDialogShown, Prefs.selectedBrandId, Prefs.startup, Prefs.orderDetails.peopleCount))
        val methods = ShippingMethods(ShippingMethod(ShippingType.DELIVERY, BigDecimal("350.50"), workingHours = listOf(WorkingHour(5, "22:00", "02:00"))))
        Prefs.shippingMethods = methods
        Prefs.selectedBrandId = 3
        Prefs.selectedBrandId = null
        // The stored methods read back equal, including BigDecimal 350.50, and assigning null
        // clears the brand.
        assertEquals(listOf(methods, null), listOf(Prefs.shippingMethods, Prefs.selectedBrandId))
    }

    // Cart: same dish and modifiers share a line, unknown dishes are left out, the cart outlives a restart.
    @Test fun cartLinesMergePriceAndSurviveRestart() {
        val holder = component.menuRepositoryHolder
        // Dishes 1 and 2 of brand 1 at 450 and 120; modifier 11 costs 50.
        listOf(1L to 450, 2L to 120).forEach { (id, p) -> holder.repository.save(MenuItemEntity(id = id, brandId = 1, price = BigDecimal(p))) }
        holder.cache.setData(MenuStorageModel(mapOf(1 to BrandMenuStorageModel(listOf(BrandMenuStorageModel.Modifier(11, BigDecimal(50)))))))
        Prefs.selectedBrandId = 1
        val cart = component.cartManager
        // An empty cart cannot be ordered.
        assertFalse(cart.isOrderAllowed())
        val cheese = listOf(MenuItemModifier(11, 1))
        // The three cheese adds merge into one line of 3, and plain dish 1 gets its own line.
        listOf(1L to cheese, 1L to cheese, 1L to cheese, 2L to emptyList(), 99L to emptyList(), 1L to emptyList()).forEach { cart.addLine(it.first, 1, it.second) }
        // 3 x (450 + 50) + 120 + 450; dish 99 is not on the menu
        assertEquals(listOf(5, 2070, true), listOf(cart.totalQuantity(), cart.currentCalculation().total.toInt(), cart.isOrderAllowed()))
        // A new manager over a new repository reads the saved lines, and the next cheese add
        // merges into the line of 3, giving 4.
        val restarted = CartManager(App.instance, CartRepository(App.instance, holder, component.gson()))
        restarted.addLine(1, 1, listOf(MenuItemModifier(11, 1)))
        assertEquals(listOf(4, 1, 1), restarted.entries.map { it.cartLine.count })
    }
}
