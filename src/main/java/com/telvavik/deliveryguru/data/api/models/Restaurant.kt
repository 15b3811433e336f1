/*
 * A restaurant for display. All its descriptive fields may be absent, and images is a mutable
 * ArrayList, empty by default.
 */
package com.telvavik.deliveryguru.data.api.models

data class Restaurant(
    val id: Long = 0,
    val isPickupAvailable: Boolean = false,
    val name: String? = null,
    val phone: String? = null,
    val address: String? = null,
    val landmark: String? = null,
    val coordinates: LocationJson? = null,
    val openingHours: String? = null,
    val description: String? = null,
    val images: ArrayList<Image> = ArrayList(),
) {
    /**
     * Holds only the main image URL, which may be null.
     */
    data class Image(val mainUrl: String? = null)
}
