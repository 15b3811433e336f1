package addressform

/** A picked address; [precise] is true when it came from reverse geocoding of the map center. */
data class AddressSnapshot(
    val city: String?, val street: String?, val building: String?,
    val precise: Boolean, val latitude: Double, val longitude: Double
) {
    /** "street building, city", empty parts left out. */
    fun line(): String = listOf(listOf(street, building).filterNot { it.isNullOrBlank() }.joinToString(" "), city)
        .filterNot { it.isNullOrBlank() }.joinToString(", ")
}
