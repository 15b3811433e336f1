/*
 * One shipping option: its minimum order, pre-order settings, allowed payments, weekly hours and
 * fee. In workingHoursMap, associateBy keeps the last entry when two share a day, and a day with
 * no entry is simply absent from the map.
 */
package com.telvavik.deliveryguru.data.api.models

import com.telvavik.deliveryguru.entity.ShippingType
import java.math.BigDecimal

data class ShippingMethod(
    val type: ShippingType? = null,
    val minOrderPrice: BigDecimal? = null,
    val orderOnTime: OrderOnTime? = null,
    val paymentMethods: List<PaymentMethod> = emptyList(),
    val workingHours: List<WorkingHour> = emptyList(),
    val serviceFee: ServiceFeeInfo? = null,
) {
    /** Keyed by Joda day of week, 1 (Monday) to 7. */
    fun workingHoursMap(): Map<Int, WorkingHour> = workingHours.associateBy { it.day }
}
