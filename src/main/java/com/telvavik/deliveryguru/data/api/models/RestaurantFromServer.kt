/*
 * The server's restaurant record: the fields of Restaurant plus its region id and pickup limits.
 * The minimum order price is a BigDecimal and the pickup time is in minutes; both are null when
 * unset.
 */
package com.telvavik.deliveryguru.data.api.models

import java.math.BigDecimal

data class RestaurantFromServer(
    val id: Long = 0,
    val name: String? = null,
    val landmark: String? = null,
    val openingHours: String? = null,
    val regionId: Long = 0,
    val isPickupAvailable: Boolean = false,
    val phone: String? = null,
    val address: String? = null,
    val coordinates: LocationJson? = null,
    val description: String? = null,
    val images: List<Restaurant.Image> = emptyList(),
    val minOrderPriceForPickup: BigDecimal? = null,
    val pickupTimeMinutes: Int? = null,
)
