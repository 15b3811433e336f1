// Backend stand-in: the in-memory data the routes read and change; StubData.seed() builds the default set, tests may change it.
package server

import com.telvavik.deliveryguru.data.api.models.Brand
import com.telvavik.deliveryguru.data.api.models.GeoZonesResponse
import com.telvavik.deliveryguru.data.api.models.LocationJson
import com.telvavik.deliveryguru.data.api.models.MenuGroup
import com.telvavik.deliveryguru.data.api.models.MenuResponse
import com.telvavik.deliveryguru.data.api.models.NavigationJson
import com.telvavik.deliveryguru.data.api.models.Notification
import com.telvavik.deliveryguru.data.api.models.Order
import com.telvavik.deliveryguru.data.api.models.OrderOnTime
import com.telvavik.deliveryguru.data.api.models.PaymentBinding
import com.telvavik.deliveryguru.data.api.models.PaymentMethod
import com.telvavik.deliveryguru.data.api.models.Profile
import com.telvavik.deliveryguru.data.api.models.Region
import com.telvavik.deliveryguru.data.api.models.RegionSettings
import com.telvavik.deliveryguru.data.api.models.RestaurantFromServer
import com.telvavik.deliveryguru.data.api.models.ServiceFeeInfo
import com.telvavik.deliveryguru.data.api.models.ShippingMethod
import com.telvavik.deliveryguru.data.api.models.ShippingMethods
import com.telvavik.deliveryguru.data.api.models.StartupResponse
import com.telvavik.deliveryguru.data.api.models.WorkingHour
import com.telvavik.deliveryguru.data.api.models.geo.GeoCodeReverseResponse
import com.telvavik.deliveryguru.entity.AuthMethodType
import com.telvavik.deliveryguru.entity.ClientStatus
import com.telvavik.deliveryguru.entity.ShippingType
import java.math.BigDecimal
import java.util.UUID
import menu.ModifierMenuItem

class StubData {
    /** One brand's menu: groups, items (linked to subgroups by tag id), modifier groups and the stop list. */
    class BrandMenu(
        val groups: MutableList<MenuGroup>,
        val items: MutableList<MenuResponse.Item>,
        val tags: MutableList<MenuResponse.Tag>,
        val modifierGroups: MutableList<ModifierMenuItem.Group>,
        val stopItems: MutableSet<Long> = HashSet(),
        val stopModifiers: MutableSet<Long> = HashSet()
    )

    class OrderRecord(val phone: String, var order: Order, var hidden: Boolean = false, var paid: Boolean = false)

    class BonusEntry(val date: String, val description: String, val points: Float)

    var startup = StartupResponse()
    var clientStatus = ClientStatus.ACTIVE
    var supportLink = "https://support.deliveryguru.example/"
    val regions = ArrayList<Region>()
    val regionSettings = HashMap<Long, RegionSettings>()
    val geoZones = HashMap<Long, MutableList<GeoZonesResponse.Zone>>()
    val restaurants = ArrayList<RestaurantFromServer>()
    val brands = ArrayList<Brand>()
    val menus = HashMap<Int, BrandMenu>()
    /** By phone. */
    val profiles = HashMap<String, Profile>()
    /** Bearer token -> phone. */
    val sessions = HashMap<String, String>()
    val orders = ArrayList<OrderRecord>()
    val notifications = HashMap<String, MutableList<Notification>>()
    val cards = HashMap<String, MutableList<PaymentBinding>>()
    val sbpBindings = HashMap<String, MutableList<PaymentBinding>>()
    val bonusPoints = HashMap<String, Float>()
    val bonusHistory = HashMap<String, MutableList<BonusEntry>>()
    /** Reverse geocoding answers the entry nearest to the asked point. */
    val geocoding = ArrayList<GeoCodeReverseResponse>()

    /** Signs [phone] in: a new token, and an empty profile on first sign-in. */
    fun newSession(phone: String): String {
        profiles.getOrPut(phone) { Profile(phone = phone) }
        return UUID.randomUUID().toString().also { sessions[it] = phone }
    }

    /** The signed-in phone of [call]'s bearer token, else 401 UNAUTHORIZED. */
    fun phoneOf(call: StubCall): String = call.header("Authorization")?.removePrefix("Bearer ")?.let { sessions[it] }
        ?: throw HttpError(401, "UNAUTHORIZED", "Sign in first")

    fun region(id: Long) = regions.firstOrNull { it.id == id } ?: throw HttpError(404, "NOT_FOUND", "No region $id")

    fun menu(brandId: Int) = menus[brandId] ?: throw HttpError(404, "BRAND_UNAVAILABLE", "No brand $brandId")

    /** The only way an online payment becomes paid: a test calls this. */
    fun markPaid(orderId: Long) {
        (orders.firstOrNull { it.order.id == orderId } ?: throw IllegalArgumentException("No order $orderId")).paid = true
    }

    companion object {
        const val PHONE = "79990000000"

        fun seed() = StubData().apply {
            val cash = PaymentMethod("cash", "Cash")
            val online = PaymentMethod("online_card", "Card online", isOnlinePayment = true)
            fun hours(from: String, to: String) = (1..7).map { WorkingHour(it, from, to, "Closed", "Opens at $from", "Preorder", "For later") }
            fun method(type: ShippingType, min: Int, fee: String) = ShippingMethod(
                type, BigDecimal(min), OrderOnTime(true, true, 30, 3, 60, 0, 0), listOf(cash, online),
                hours("00:00", "24:00"), ServiceFeeInfo(fee, "$fee helps us keep delivery fast")
            )
            val delivery = method(ShippingType.DELIVERY, 500, "Service fee")
            val pickup = method(ShippingType.PICKUP, 0, "")
            regions += Region(1, "Central", "+79990001122", 10800, "merchant-1", "test", mapOf("online_card" to true), listOf(delivery, pickup), 5)
            regions += Region(2, "Riverside", "+79990003344", 10800, "merchant-2", "test", emptyMap(), listOf(pickup), 5)
            regions.forEach { regionSettings[it.id] = RegionSettings(RegionSettings.PromoCodesSettings(true, 2), RegionSettings.PointsSettings(true), RegionSettings.PrivilegeSettings(false)) }
            fun ring(lat: Double, lon: Double, d: Double) = listOf(LocationJson(lat - d, lon - d), LocationJson(lat - d, lon + d), LocationJson(lat + d, lon + d), LocationJson(lat + d, lon - d), LocationJson(lat - d, lon - d))
            geoZones[1] = mutableListOf(GeoZonesResponse.Zone(listOf(ring(55.75, 37.62, 0.05))))
            geoZones[2] = mutableListOf(GeoZonesResponse.Zone(listOf(ring(55.80, 37.40, 0.03))))
            restaurants += RestaurantFromServer(1, "Main Street", "Near the park", "10:00-23:00", 1, true, "+79990001123", "1 Main St", LocationJson(55.751, 37.618), "Main kitchen", emptyList(), BigDecimal(300), 20)
            restaurants += RestaurantFromServer(2, "Station", "Inside the station", "08:00-22:00", 1, true, "+79990001124", "5 Station Sq", LocationJson(55.776, 37.655), null, emptyList(), null, 15)
            restaurants += RestaurantFromServer(3, "Riverside", null, "10:00-21:00", 2, true, "+79990003345", "2 River Rd", LocationJson(55.80, 37.40), null, emptyList(), null, 25)
            geocoding += GeoCodeReverseResponse("Moscow", "Tverskaya", "7", 55.757, 37.611)
            geocoding += GeoCodeReverseResponse("Moscow", "Arbat", "12", 55.751, 37.593)
            geocoding += GeoCodeReverseResponse("Moscow", "River Rd", "2", 55.80, 37.40)
            brands += Brand(1, "Pizza Place", "Pizza and drinks", "", "https://img.deliveryguru.example/b1.png", listOf("telegram"), true, false, false, false, true)
            brands += Brand(2, "Sushi Bar", "Rolls", "", "https://img.deliveryguru.example/b2.png", emptyList(), false, true, false, false, true)
            val modifiers = mutableListOf(
                ModifierMenuItem.Group(1, "Size", 1, 1, listOf(ModifierMenuItem.Option(11, "30 cm", BigDecimal.ZERO), ModifierMenuItem.Option(12, "40 cm", BigDecimal(200)))),
                ModifierMenuItem.Group(2, "Extras", 0, 3, listOf(ModifierMenuItem.Option(21, "Cheese", BigDecimal(50)), ModifierMenuItem.Option(22, "Bacon", BigDecimal(80))))
            )
            fun item(id: Long, tag: Long, price: Int, name: String, mods: String = "") =
                MenuResponse.Item(id, "$tag", BigDecimal(price), name, "$name, freshly made", null, 250f, 300f, 10f, 8f, 30f, null, MenuResponse.Image(), mods, false, 1, 10, false)
            menus[1] = BrandMenu(
                mutableListOf(MenuGroup(100, "Pizza", true, listOf(1, 2)), MenuGroup(1, "Classic"), MenuGroup(2, "Special"), MenuGroup(200, "Drinks", true, listOf(3)), MenuGroup(3, "Cold drinks")),
                mutableListOf(item(1001, 1, 450, "Margherita", "1,2"), item(1002, 1, 520, "Pepperoni", "1,2"), item(1003, 2, 690, "Four cheeses", "1"), item(1004, 3, 120, "Lemonade")),
                mutableListOf(MenuResponse.Tag(1, "Classic"), MenuResponse.Tag(2, "Special"), MenuResponse.Tag(3, "Cold drinks")), modifiers
            )
            menus[2] = BrandMenu(
                mutableListOf(MenuGroup(300, "Rolls", true, listOf(4)), MenuGroup(4, "Classic rolls")),
                mutableListOf(item(2001, 4, 390, "California"), item(2002, 4, 420, "Philadelphia")),
                mutableListOf(MenuResponse.Tag(4, "Classic rolls")), mutableListOf()
            )
            startup = StartupResponse(
                "production", "english", "RUB", "en", false,
                NavigationJson(listOf("menu", "orders", "restaurants", "delivery_rules", "news", "app_info", "promoactions", "profile", "push_notifications")),
                ShippingMethods(delivery, pickup), "VAT included", true, 15, "default", "top", AuthMethodType.SMS,
                regionSettings[1], false, "", false
            )
            profiles[PHONE] = Profile(PHONE, "Test User", "test@deliveryguru.example", null, null, true, true)
            val items = listOf(Order.Item(Order.MenuItem(1001, "Margherita"), 2, BigDecimal(450)))
            orders += OrderRecord(PHONE, Order(1, "A-1", 1, "Pizza Place", Order.STATUS_DELIVERED, "Delivered", "Test User", null, 1, BigDecimal(900), BigDecimal(900),
                paymentMethod = cash, shippingMethod = Order.ShippingInfo(ShippingType.PICKUP, null, Order.Point("Main Street", "Near the park")), items = items, createdAtText = "2026-12-01T12:00:00+03:00"))
            orders += OrderRecord(PHONE, Order(2, "A-2", 1, "Pizza Place", "cooking", "Cooking", "Test User", null, 1, BigDecimal(900), BigDecimal(900),
                paymentMethod = cash, shippingMethod = Order.ShippingInfo(ShippingType.PICKUP, null, Order.Point("Main Street", "Near the park")), items = items, cancelable = true, createdAtText = "2026-12-15T12:00:00+03:00"))
            notifications[PHONE] = mutableListOf(
                Notification(1, "2026-12-14T10:00:00+03:00", "Welcome", "Thanks for joining", false),
                Notification(2, "2026-12-15T09:00:00+03:00", "Weekend offer", "Two pizzas for one", true, null, "https://deliveryguru.example/offer")
            )
            cards[PHONE] = mutableListOf(PaymentBinding("card-1", "Visa *4242", "b-card-1"))
            sbpBindings[PHONE] = mutableListOf(PaymentBinding("sbp-1", "Bank *1234", "b-sbp-1"))
            bonusPoints[PHONE] = 350f
            bonusHistory[PHONE] = (1..25).map { BonusEntry("2026-11-%02d".format(it), "Order A-$it", if (it % 5 == 0) -100f else 45f) }.toMutableList()
        }
    }
}
