// Backend stand-in: events, banners, feedback and the active-orders calls of network.Api.
package server

import com.telvavik.deliveryguru.data.api.models.BannerActionType
import com.telvavik.deliveryguru.data.api.models.UndeliveredOrdersResponse
import com.telvavik.deliveryguru.data.api.models.events.Event
import com.telvavik.deliveryguru.data.api.models.events.EventResponse
import com.telvavik.deliveryguru.entity.Banner
import java.util.WeakHashMap

/** The content state: events by type ("news"/"actions"), banners, feedback received, orders hidden from the main screen. */
class ContentState {
    val events = linkedMapOf(
        Event(1, "Summer menu", "New cold soups and lemonades") to "news",
        Event(2, "Opening in the centre", "Our new restaurant is open daily 10-23") to "news",
        Event(3, "Second pizza half price", "Order two pizzas, the cheaper one costs half") to "actions",
    )
    val banners = mutableListOf(
        Banner(1, BannerActionType.EVENT, null, 3),
        Banner(2, BannerActionType.URL, "https://deliveryguru.example/offer", null),
    )
    val feedback = ArrayList<Map<String, Any?>>()
    val hiddenActive = HashSet<Long>()
}

private val contentByData = WeakHashMap<StubData, ContentState>()

val StubData.content: ContentState get() = contentByData.getOrPut(this) { ContentState() }

fun StubServer.contentRoutes() {
    route("GET", "events") { call -> data.content.events.filterValues { it == call.query("type") }.keys.toList() }
    route("GET", "events/{id}") { call ->
        val id = call.param("id").toLong()
        EventResponse(data.content.events.keys.firstOrNull { it.id == id } ?: throw HttpError(404, "NOT_FOUND", "No event $id"))
    }
    route("GET", "banners") { data.content.banners }
    route("POST", "feedback") { call ->
        val body = call.body<Map<String, Any?>>()
        if ((body["reason"] as? String).isNullOrBlank()) throw HttpError(400, "VALIDATION_ERROR", "Choose a reason")
        data.content.feedback.add(body + ("phone" to call.header("Authorization")?.let { data.phoneOf(call) }))
    }
    // Orders neither finished nor hidden from the main screen.
    route("GET", "orders/undelivered") { call ->
        val phone = data.phoneOf(call)
        UndeliveredOrdersResponse(data.orders.filter {
            it.phone == phone && !it.hidden && it.order.id !in data.content.hiddenActive && !it.order.isDelivered() && !it.order.isCancelled()
        }.map { it.order })
    }
    route("POST", "orders/{id}/hide") { call ->
        val phone = data.phoneOf(call)
        val id = call.param("id").toLong()
        if (data.orders.none { it.order.id == id && it.phone == phone }) throw HttpError(404, "NOT_FOUND", "No order $id")
        data.content.hiddenActive.add(id)
    }
}
