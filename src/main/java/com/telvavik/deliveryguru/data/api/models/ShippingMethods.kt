/*
 * Delivery and pickup methods side by side, with a lookup of payment methods by shipping type.
 */
package com.telvavik.deliveryguru.data.api.models

import com.telvavik.deliveryguru.entity.ShippingType

data class ShippingMethods(val delivery: ShippingMethod? = null, val pickup: ShippingMethod? = null) {
    /**
     * Null when that method is absent, as distinct from an empty list when the method has no
     * payments.
     */
    fun paymentMethods(type: ShippingType): List<PaymentMethod>? = when (type) {
        ShippingType.DELIVERY -> delivery?.paymentMethods
        ShippingType.PICKUP -> pickup?.paymentMethods
    }
}
