// Backend stand-in: the order history, order cancel/delete/rating and the notifications calls of network.Api.
package server

import com.telvavik.deliveryguru.data.api.models.Order
import com.telvavik.deliveryguru.data.api.models.OrderResponse
import java.time.OffsetDateTime

/** The signed-in user's order [call] names; deleted (hidden) orders and other users' orders are not found. */
private fun StubServer.ownOrder(call: StubCall): StubData.OrderRecord {
    val phone = data.phoneOf(call)
    val id = call.param("id").toLong()
    return data.orders.firstOrNull { it.order.id == id && it.phone == phone && !it.hidden }
        ?: throw HttpError(404, "NOT_FOUND", "No order $id")
}

fun StubServer.ordersRoutes() {
    route("GET", "orders") { call ->
        val phone = data.phoneOf(call)
        data.orders.filter { it.phone == phone && !it.hidden }.map { it.order }
    }
    route("GET", "orders/{id}") { call -> OrderResponse(ownOrder(call).order) }
    route("POST", "orders/{id}/cancel") { call ->
        val record = ownOrder(call)
        if (!record.order.isCancelable()) throw HttpError(409, "ORDER_REJECTED", "The order can no longer be cancelled")
        record.order = record.order.copy(status = Order.STATUS_CANCELLED, statusLabel = "Cancelled", cancelable = false,
            updatedAtText = OffsetDateTime.now().withNano(0).toString())
    }
    // Deleting an order only removes it from the user's history.
    route("DELETE", "orders/{id}") { call -> ownOrder(call).hidden = true }
    route("POST", "orders/{id}/rating") { call ->
        val record = ownOrder(call)
        val rating = call.bodyJson.asJsonObject.get("rating")?.asInt ?: 0
        if (rating !in 1..5) throw HttpError(400, "VALIDATION_ERROR", "The rating must be from 1 to 5")
        record.order = record.order.copy(rating = rating)
    }
    route("GET", "notifications") { call -> data.notifications[data.phoneOf(call)].orEmpty() }
    route("POST", "notifications/read") { call ->
        data.notifications[data.phoneOf(call)]?.replaceAll { it.copy(unread = false) }
    }
    route("DELETE", "notifications") { call -> data.notifications[data.phoneOf(call)]?.clear() }
}
