/*
 * Region settings with lookups over the region's shipping methods. They find the first method of a
 * type, test for pickup or delivery, pick a service fee, and decide whether any method is open now
 * at the region's UTC offset.
 */
package com.telvavik.deliveryguru.data.api.models

import com.telvavik.deliveryguru.entity.ShippingType
import com.telvavik.deliveryguru.utils.ValueUtils
import java.util.concurrent.TimeUnit

/** Delivery region settings; [utcOffset] is in seconds. */
data class Region(
    val id: Long = 0,
    val name: String? = null,
    val phone: String = "",
    val utcOffset: Int = 0,
    val merchantId: String = "",
    val gateway: String = "",
    val emailRequiredForPaymentMethods: Map<String, Boolean> = emptyMap(),
    val shippingMethods: List<ShippingMethod> = emptyList(),
    val orderCancellationMinutes: Int = 0,
) {
    /**
     * The first match wins if a type is listed twice; a method with a null type never matches.
     */
    fun getShippingMethod(type: ShippingType): ShippingMethod? = shippingMethods.firstOrNull { it.type == type }

    fun hasPickup(): Boolean = getShippingMethod(ShippingType.PICKUP) != null

    fun hasDelivery(): Boolean = getShippingMethod(ShippingType.DELIVERY) != null

    fun hasShippingMethods(): Boolean = shippingMethods.isNotEmpty()

    /** A shipping type without a fee of its own reads as an empty fee. */
    fun getServiceFee(type: ShippingType?): ServiceFeeInfo =
        type?.let { getShippingMethod(it)?.serviceFee } ?: ServiceFeeInfo()

    /** True when some shipping method is open now, in the region's own time. */
    fun restaurantsWorking(): Boolean {
        // now is taken at the region's offset, not the device zone, so the opening hours compare
        // as local time there.
        val now = ValueUtils.nowAt(utcOffset)
        // A day with no WorkingHour entry counts as closed, because the null lookup fails the ==
        // true test.
        return shippingMethods.any { it.workingHoursMap()[now.dayOfWeek]?.isWorking(now) == true }
    }

    /**
     * For example, 15 minutes gives 900000 ms and 0 gives 0.
     */
    fun orderCancellationPeriod(): Long = TimeUnit.MINUTES.toMillis(orderCancellationMinutes.toLong())
}
