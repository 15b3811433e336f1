// Backend stand-in: cart calculator and validation, promo codes, certificates, dish modifiers and order creation of network.Api.
package server

import com.google.gson.Gson
import com.telvavik.deliveryguru.cartmanager.Discount
import com.telvavik.deliveryguru.data.api.models.CalculatorResponse
import com.telvavik.deliveryguru.data.api.models.CartValidationResponse
import com.telvavik.deliveryguru.data.api.models.CertificateResponse
import com.telvavik.deliveryguru.data.api.models.Order
import com.telvavik.deliveryguru.data.api.models.OrderResponse
import com.telvavik.deliveryguru.data.api.models.PromoCode
import com.telvavik.deliveryguru.data.api.models.PromoCodeResponse
import com.telvavik.deliveryguru.data.api.models.PromoStatus
import com.telvavik.deliveryguru.data.api.models.Region
import com.telvavik.deliveryguru.data.api.models.ShippingMethods
import com.telvavik.deliveryguru.entity.Address
import com.telvavik.deliveryguru.entity.ShippingType
import com.telvavik.deliveryguru.ui.checkout.CreateOrderError
import java.math.BigDecimal
import java.math.RoundingMode
import menu.ModifierMenuItem
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/** Promo codes: code to discount percent; 0 marks an expired code. */
private val PROMO_CODES = mapOf("WELCOME10" to 10, "PIZZA20" to 20, "SUMMER" to 0)

/** Gift certificates: code to balance. */
private val CERTIFICATES = mapOf("GIFT500" to 500, "GIFT2000" to 2000)

private const val DELIVERY = 150
private const val FREE_DELIVERY_FROM = 1000
private const val SERVICE_FEE = 29
private const val VAT_PERCENT = 20
private const val BONUS_PERCENT = 5

/** The calculator code; the server computes the same in [totals]. */
private const val FUNCTION = "discountedPrice = round(itemsPrice * (100 - discountPercent)) / 100\n" +
    "deliveryPrice = if(discountedPrice >= freeFrom, 0, delivery)\nserviceFeePrice = serviceFee\n" +
    "vatPrice = round(discountedPrice * vatPercent / (100 + vatPercent) * 100) / 100\n" +
    "bonusPoints = round(discountedPrice * bonusPercent / 100)\nsubtractedAmount = 0"

private class CartLineBody(val id: Long = 0, val count: Int = 0, val modifiers: List<CartModifierBody> = emptyList())

private class CartModifierBody(val id: Long = 0, val count: Int = 0)

/** The cart every cart call sends; order creation adds the order fields. */
private class CartBody(
    val brandId: Int = 0, val regionId: Long = 0, val shippingType: ShippingType? = null, val items: List<CartLineBody> = emptyList(),
    val promoCodes: List<String> = emptyList(), val total: BigDecimal? = null, val code: String? = null, val paymentType: String? = null,
    val peopleCount: Int = 1, val comment: String? = null, val desiredAt: Long? = null, val certificate: String? = null,
    val usePoints: Boolean = false, val address: Address? = null, val pickupPointId: Long? = null,
)

private class Totals(val items: BigDecimal, val discounts: List<Discount>, val discounted: BigDecimal, val delivery: BigDecimal, val fee: BigDecimal) {
    val total: BigDecimal get() = discounted.add(delivery).add(fee).setScale(2, RoundingMode.HALF_UP)
}

fun StubServer.cartRoutes() {
    route("POST", "cart/calculator") { call ->
        val body = call.body<CartBody>()
        val discounts = discounts(body.promoCodes)
        val context = mapOf(
            "discountPercent" to discounts.sumOf { it.percent }, "delivery" to delivery(body), "freeFrom" to FREE_DELIVERY_FROM,
            "serviceFee" to serviceFee(body), "vatPercent" to VAT_PERCENT, "bonusPercent" to BONUS_PERCENT, "discounts" to discounts,
        )
        CalculatorResponse(FUNCTION, CalculatorResponse.ServerContext(Gson().toJson(context)))
    }
    route("POST", "cart/validate") { call ->
        val body = call.body<CartBody>()
        if (body.items.isEmpty()) throw HttpError(400, "VALIDATION_ERROR", "The cart is empty")
        val menu = data.menu(body.brandId)
        val missing = body.items.filter { line -> menu.items.none { it.id == line.id } || line.id in menu.stopItems }
        val total = if (missing.isEmpty()) totals(body).total else null
        // A count out of the dish's range is clamped and modifiers no longer offered are left out; every line of a
        // corrected dish is sent, as the app rebuilds all of a dish's lines from them.
        val fixed = (body.items - missing.toSet()).map { line ->
            val item = menu.items.first { it.id == line.id }
            val groupIds = item.modifierGroupIds.split(',').mapNotNull { it.trim().toLongOrNull() }
            val offered = menu.modifierGroups.filter { it.id in groupIds }.flatMap { g -> g.options.map { it.id } } - menu.stopModifiers
            val modifiers = line.modifiers.filter { it.id in offered }.map { CartValidationResponse.ModifierRef(CartValidationResponse.ItemRef(it.id), it.count) }
            line to CartValidationResponse.MenuItem(CartValidationResponse.ItemRef(line.id), line.count.coerceAtMost(item.maxCount).coerceAtLeast(item.minCount), modifiers)
        }
        val changed = fixed.filter { (line, item) -> item.count != line.count || item.modifiers.size != line.modifiers.size }.map { it.first.id }
        val warnings = when {
            total == null -> listOf(CartValidationResponse.Warning("items_unavailable", "Some dishes are unavailable", "Remove them from the cart to go on"))
            changed.isNotEmpty() -> listOf(CartValidationResponse.Warning("items_changed", "Some dishes were changed", "Check the cart before ordering"))
            body.total != null && total.subtract(body.total).abs() > BigDecimal("0.01") ->
                listOf(CartValidationResponse.Warning("total_sum_changed", "The total has changed", "The cart now costs $total"))
            else -> emptyList()
        }
        val region = regionOf(body)
        val phone = call.header("Authorization")?.removePrefix("Bearer ")?.let { data.sessions[it] }
        // A user with earlier orders gets them as defaults: that makes a recurrent order.
        val defaults = data.orders.lastOrNull { it.phone == phone }?.let { mapOf<String, Any?>("peopleCount" to it.order.peopleCount) }
        CartValidationResponse(warnings, ShippingMethods(region.getShippingMethod(ShippingType.DELIVERY), region.getShippingMethod(ShippingType.PICKUP)), defaults,
            fixed.filter { it.first.id in changed }.map { it.second })
    }
    route("POST", "cart/promo") { call ->
        val code = call.body<CartBody>().code.orEmpty().trim().uppercase()
        val percent = PROMO_CODES[code] ?: throw HttpError(400, "PROMO_CODE_INVALID", "Unknown promo code", "Promo code $code does not exist")
        if (percent == 0) throw HttpError(400, "PROMO_CODE_INVALID", "Expired promo code", "Promo code $code has expired")
        PromoCodeResponse(PromoCode(code, PromoStatus.ACTIVE))
    }
    route("POST", "certificates/apply") { call ->
        val code = call.body<CartBody>().code.orEmpty().trim().uppercase()
        CertificateResponse(CertificateResponse.Certificate(BigDecimal(certificate(code)), code, "Certificate for ${certificate(code)}", if (code == "GIFT2000") "The balance left stays on the certificate" else ""))
    }
    route("GET", "menu/items/{id}/modifiers") { call ->
        val id = call.param("id").toLong()
        val menu = data.menus.values.firstOrNull { m -> m.items.any { it.id == id } } ?: throw HttpError(404, "NOT_FOUND", "No dish $id")
        val item = menu.items.first { it.id == id }
        val groupIds = item.modifierGroupIds.split(',').mapNotNull { it.trim().toLongOrNull() }
        val groups = menu.modifierGroups.filter { it.id in groupIds }.map { g -> g.copy(options = g.options.filter { it.id !in menu.stopModifiers }) }
        ModifierMenuItem(item.id, item.name, item.price, unavailable = item.hidden || id in menu.stopItems, groups = groups)
    }
    route("POST", "orders") { call -> OrderResponse(createOrder(call.body(), data.phoneOf(call))) }
}

private fun StubServer.regionOf(body: CartBody): Region = data.regions.firstOrNull { it.id == body.regionId } ?: data.regions.first()

private fun discounts(codes: List<String>) = codes.mapNotNull { code -> PROMO_CODES[code]?.takeIf { it > 0 }?.let { Discount(code, it) } }

private fun delivery(body: CartBody) = if (body.shippingType == ShippingType.DELIVERY) DELIVERY else 0

/** The fee of the chosen method, when that method names one. */
private fun StubServer.serviceFee(body: CartBody): Int =
    if (body.shippingType?.let { regionOf(body).getShippingMethod(it)?.serviceFee?.name }.isNullOrBlank()) 0 else SERVICE_FEE

private fun certificate(code: String) = CERTIFICATES[code] ?: throw HttpError(400, "CERTIFICATE_INVALID", "Unknown certificate", "Certificate $code does not exist")

/** The cart priced from the menu: dishes with their modifiers, promo discounts, delivery and the service fee. */
private fun StubServer.totals(body: CartBody): Totals {
    val menu = data.menu(body.brandId)
    val options = menu.modifierGroups.flatMap { it.options }
    val items = body.items.fold(BigDecimal.ZERO) { sum, line ->
        val item = menu.items.firstOrNull { it.id == line.id && line.id !in menu.stopItems }
            ?: throw HttpError(400, "ITEMS_UNAVAILABLE", "A dish is no longer available", "Dish ${line.id} is not on the menu")
        val piece = line.modifiers.fold(item.price) { p, m -> p.add((options.firstOrNull { it.id == m.id }?.price ?: BigDecimal.ZERO).multiply(BigDecimal(m.count))) }
        sum.add(piece.multiply(BigDecimal(line.count)))
    }
    val discounts = discounts(body.promoCodes)
    val discounted = items.multiply(BigDecimal(100 - discounts.sumOf { it.percent })).setScale(0, RoundingMode.HALF_UP).divide(BigDecimal(100))
    val delivery = if (discounted >= BigDecimal(FREE_DELIVERY_FROM)) BigDecimal.ZERO else BigDecimal(delivery(body))
    return Totals(items, discounts, discounted, delivery, BigDecimal(serviceFee(body)))
}

/** Checks the order as the kitchen would, prices it and stores it unpaid; online payment comes later. */
private fun StubServer.createOrder(body: CartBody, phone: String): Order {
    if (body.items.isEmpty()) throw HttpError(400, "VALIDATION_ERROR", "The cart is empty")
    val region = regionOf(body)
    val type = body.shippingType ?: throw HttpError(400, "VALIDATION_ERROR", "Choose delivery or pickup")
    val method = region.getShippingMethod(type) ?: throw HttpError(400, "DELIVERY_UNAVAILABLE", "This region does not offer it")
    val now = DateTime(DateTimeZone.forOffsetMillis(region.utcOffset * 1000))
    if (body.desiredAt != null && method.orderOnTime?.enabled != true) throw HttpError(400, "INCORRECT_DESIRED_AT", "Ordering for a time is not available")
    if (body.desiredAt == null && method.workingHoursMap()[now.dayOfWeek]?.isWorking(now) != true) throw HttpError(400, "CLOSED", "We are closed now", "Order for a later time")
    val totals = totals(body)
    // The app priced the cart from its stored menu; another total gets the order priced anew, to store those prices.
    if (body.total != null && totals.total.subtract(body.total).abs() > BigDecimal("0.01")) {
        val menu = data.menu(body.brandId)
        val options = menu.modifierGroups.flatMap { it.options }
        val items = body.items.map { line ->
            CreateOrderError.Item(line.id, menu.items.first { it.id == line.id }.price,
                line.modifiers.map { m -> CreateOrderError.Modifier(m.id, options.firstOrNull { it.id == m.id }?.price ?: BigDecimal.ZERO) })
        }
        throw HttpError(400, "PRICES_CHANGED", "Prices have changed", extra = mapOf("calculatedOrder" to CreateOrderError.CalculatedOrder(items)))
    }
    val certificate = body.certificate?.let { BigDecimal(certificate(it)).min(totals.total) } ?: BigDecimal.ZERO
    val points = if (body.usePoints) BigDecimal((data.bonusPoints[phone] ?: 0f).toString()).min(totals.total.subtract(certificate)) else BigDecimal.ZERO
    val total = totals.total.subtract(certificate).subtract(points)
    val payment = method.paymentMethods.firstOrNull { it.type.equals(body.paymentType, true) }
        ?: if (total.signum() == 0) null else throw HttpError(400, "PAYMENT_METHOD_UNAVAILABLE", "Choose another payment method")
    data.bonusPoints[phone] = (data.bonusPoints[phone] ?: 0f) - points.toFloat()
    val menu = data.menu(body.brandId)
    val id = (data.orders.maxOfOrNull { it.order.id } ?: 0L) + 1
    val point = body.pickupPointId?.let { pid -> data.restaurants.firstOrNull { it.id == pid } }?.let { Order.Point(it.name, it.landmark) }
    val order = Order(
        id, "A-$id", body.brandId, data.brands.firstOrNull { it.id == body.brandId }?.name, if (payment?.isOnlinePayment == true) "awaiting_payment" else "being_prepared",
        null, data.profiles[phone]?.name, body.comment, body.peopleCount, totals.items, total, totals.items.subtract(totals.discounted), totals.delivery, totals.fee,
        totals.discounts.firstOrNull()?.name, method.serviceFee?.name, method.serviceFee?.description.orEmpty(), totals.discounts,
        Order.BonusPoints(points, totals.discounted.multiply(BigDecimal(BONUS_PERCENT)).divide(BigDecimal(100)).setScale(0, RoundingMode.HALF_UP)),
        Order.Certificate(certificate), payment, Order.ShippingInfo(type, body.address, point),
        body.items.map { line -> menu.items.first { it.id == line.id }.let { Order.Item(Order.MenuItem(it.id, it.name), line.count, it.price) } },
        cancelable = true, createdAtText = now.toString(), expectedAtText = now.plusMinutes(45).toString(),
        desiredAtText = body.desiredAt?.let { DateTime(it * 1000).toString() },
    )
    data.orders += StubData.OrderRecord(phone, order)
    return order
}
