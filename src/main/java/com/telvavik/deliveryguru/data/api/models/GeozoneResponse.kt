package com.telvavik.deliveryguru.data.api.models

/** The delivery zone an address falls into, and the restaurant serving it. */
data class GeozoneResponse(val id: Long = 0, val restaurantId: Long? = null)
