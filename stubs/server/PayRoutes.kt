// Backend stand-in: saved cards, online payment, bonus history and restaurant list calls of network.Api.
package server

import com.telvavik.deliveryguru.data.api.models.BonusHistoryResponse
import com.telvavik.deliveryguru.data.api.models.CardPaymentInfoResponse
import com.telvavik.deliveryguru.data.api.models.CardsResponse
import com.telvavik.deliveryguru.data.api.models.PaymentBinding
import com.telvavik.deliveryguru.data.api.models.PaymentStatusResponse
import com.telvavik.deliveryguru.data.api.models.Restaurant
import com.telvavik.deliveryguru.data.api.models.RestaurantsResponse

private const val BONUS_PAGE_SIZE = 10

/** Deletes the user's binding whose [key] is [id]: a card by its id, an SBP binding by its binding id; an unknown one is a 404. */
private fun MutableList<PaymentBinding>?.delete(id: String, key: (PaymentBinding) -> String?) {
    if (this == null || !removeIf { key(it) == id }) throw HttpError(404, "NOT_FOUND", "No card $id")
}

fun StubServer.payRoutes() {
    fun StubCall.order() = data.phoneOf(this).let { phone ->
        val id = param("id").toLong()
        data.orders.firstOrNull { it.order.id == id && it.phone == phone } ?: throw HttpError(404, "NOT_FOUND", "No order $id")
    }

    route("GET", "cards") { call ->
        val phone = data.phoneOf(call)
        CardsResponse(data.cards[phone].orEmpty().toList(), data.sbpBindings[phone].orEmpty().toList())
    }
    route("DELETE", "cards/{id}") { call -> data.cards[data.phoneOf(call)].delete(call.param("id")) { it.id } }
    route("DELETE", "sbp-bindings/{id}") { call -> data.sbpBindings[data.phoneOf(call)].delete(call.param("id")) { it.bindingId } }

    // A paid or cancelled order has no payment to make; the app closes its payment screen on CLOSED.
    route("GET", "orders/{id}/payment/form") { call ->
        val record = call.order()
        if (record.paid || record.order.isCancelled()) throw HttpError(409, "CLOSED", "The order takes no payment")
        CardPaymentInfoResponse("http://${call.header("Host")}/payments/form/${record.order.id}")
    }
    // Only a test's own StubData.markPaid makes an order paid; until then the payment stays in progress.
    route("GET", "orders/{id}/payment/status") { call ->
        val record = call.order()
        PaymentStatusResponse(when {
            record.paid -> PaymentStatusResponse.Status.SUCCESS
            record.order.isCancelled() -> PaymentStatusResponse.Status.FAILED
            else -> PaymentStatusResponse.Status.IN_PROGRESS
        })
    }

    route("GET", "bonus/history") { call ->
        val phone = data.phoneOf(call)
        val page = call.query("page")?.toIntOrNull() ?: 0
        val history = data.bonusHistory[phone].orEmpty().asReversed()
        val from = (page * BONUS_PAGE_SIZE).coerceAtMost(history.size)
        val to = (from + BONUS_PAGE_SIZE).coerceAtMost(history.size)
        BonusHistoryResponse(data.bonusPoints[phone] ?: 0f,
            history.subList(from, to).map { BonusHistoryResponse.Entry(it.date, it.description, it.points) }, to < history.size)
    }

    route("GET", "restaurants") { call ->
        val regionId = call.query("regionId")?.toLongOrNull() ?: throw HttpError(400, "UNKNOWN_ERROR", "regionId")
        RestaurantsResponse(data.restaurants.filter { it.regionId == regionId }.map {
            Restaurant(it.id, it.isPickupAvailable, it.name, it.phone, it.address, it.landmark, it.coordinates, it.openingHours, it.description, ArrayList(it.images))
        })
    }
}
