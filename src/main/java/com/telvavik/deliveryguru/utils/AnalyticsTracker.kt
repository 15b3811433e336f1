/*
 * Records analytics events in an in-memory list, each as a name and a parameter map. Every named
 * helper goes through logEvent, building a fixed event name and fixed parameter keys.
 */
package com.telvavik.deliveryguru.utils

import com.telvavik.deliveryguru.data.api.models.BannerActionType
import com.telvavik.deliveryguru.entity.ShippingType
import model.Product

/** The one analytics sink: events are kept in [events] in the order they were sent. */
object AnalyticsTracker {
    data class Event(val name: String, val params: Map<String, Any?>)

    val events: MutableList<Event> = mutableListOf()

    /**
     * Appends under the object's lock; a null map is stored as an empty one.
     */
    @Synchronized
    fun logEvent(name: String, params: Map<String, Any?>? = null) {
        events.add(Event(name, params.orEmpty()))
    }

    fun trackEvent(name: String, params: Map<String, Any?>?) = logEvent(name, params)

    fun track(name: String, params: Map<String, Any?>?) = logEvent(name, params)

    /**
     * Logs "product added", not "product opened", with the source enum's name and the raw data
     * value.
     */
    fun track(source: ProductOpenSource, data: Any?) =
        logEvent("product added", mapOf("source" to source.name, "data" to data))

    fun logRepeatOrder(ordersQuantity: Int, number: String, blocked: Boolean) =
        logEvent("repeat order", mapOf("OrdersQuantity" to ordersQuantity, "OrderNumber" to number, "blocked" to blocked))

    fun trackAddressPickerOpen(from: String) = logEvent("address picker opened", mapOf("from" to from))

    /**
     * The previous shipping type and the source are recorded by enum name.
     */
    fun trackShippingTypeSwitch(old: ShippingType, source: ShippingSwitchSource, confirmed: Boolean) =
        logEvent("shipping type switch", mapOf("from" to old.name, "source" to source.name, "confirmed" to confirmed))

    fun trackProductOpen(source: ProductOpenSource, product: Product) =
        logEvent("product opened", mapOf("source" to source.name, "id" to product.id, "name" to product.name))

    /**
     * A null type is recorded as a null parameter value, not left out.
     */
    fun trackBannerClick(id: Long, position: Int, type: BannerActionType?, value: String?) =
        logEvent("banner click", mapOf("id" to id, "position" to position, "type" to type?.name, "value" to value))
}
