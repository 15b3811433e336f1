/*
 * A region id and name, both defaulting when absent.
 */
package com.telvavik.deliveryguru.data.api.models

data class GeoRegion(val id: Long = 0, val name: String = "")
