/*
 * Address parts of a point: missing parts are null, and coordinates default to zero.
 */
package com.telvavik.deliveryguru.data.api.models.geo

data class GeoCodeReverseResponse(
    val city: String? = null,
    val street: String? = null,
    val building: String? = null,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
)
