/*
 * Zones, each a polygon made of latitude/longitude rings.
 */
package com.telvavik.deliveryguru.data.api.models

data class GeoZonesResponse(val zones: List<Zone> = emptyList()) {
    /** A polygon: its outer ring first, then any holes. */
    data class Zone(val polygon: List<List<LocationJson>> = emptyList())
}
