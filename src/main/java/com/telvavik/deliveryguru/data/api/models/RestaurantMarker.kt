/*
 * A restaurant id with a position; the coordinates default to 0.0.
 */
package com.telvavik.deliveryguru.data.api.models

data class RestaurantMarker(val id: Long = 0, val latitude: Double = 0.0, val longitude: Double = 0.0)
