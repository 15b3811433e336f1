/*
 * Orders not yet delivered; an absent list reads as empty.
 */
package com.telvavik.deliveryguru.data.api.models

data class UndeliveredOrdersResponse(val orders: List<Order> = emptyList())
