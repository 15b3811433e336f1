/*
 * Wraps the restaurant list; an absent list reads as empty.
 */
package com.telvavik.deliveryguru.data.api.models

data class RestaurantsResponse(val restaurants: List<Restaurant> = emptyList())
