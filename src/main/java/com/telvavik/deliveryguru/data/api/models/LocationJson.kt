/*
 * A latitude/longitude pair; a missing value reads as 0.0.
 */
package com.telvavik.deliveryguru.data.api.models

data class LocationJson(val latitude: Double = 0.0, val longitude: Double = 0.0)
