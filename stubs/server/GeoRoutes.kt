// Backend stand-in: the address picker's geography calls of network.Api (zones, zone check, reverse geocoding, pickup points).
package server

import com.telvavik.deliveryguru.data.api.models.GeoZonesResponse
import com.telvavik.deliveryguru.data.api.models.GeozoneResponse
import com.telvavik.deliveryguru.data.api.models.LocationJson
import com.telvavik.deliveryguru.data.api.models.RestaurantMarker

/** Ray casting on the outer ring; a point inside a hole is outside the zone. */
private fun GeoZonesResponse.Zone.contains(lat: Double, lon: Double): Boolean {
    fun inRing(ring: List<LocationJson>): Boolean {
        var inside = false
        for (i in ring.indices) {
            val a = ring[i]
            val b = ring[(i + ring.size - 1) % ring.size]
            if ((a.latitude > lat) != (b.latitude > lat) &&
                lon < (b.longitude - a.longitude) * (lat - a.latitude) / (b.latitude - a.latitude) + a.longitude) inside = !inside
        }
        return inside
    }
    return polygon.isNotEmpty() && inRing(polygon[0]) && polygon.drop(1).none { inRing(it) }
}

private fun squaredDistance(a: LocationJson, lat: Double, lon: Double) =
    (a.latitude - lat) * (a.latitude - lat) + (a.longitude - lon) * (a.longitude - lon)

fun StubServer.geoRoutes() {
    fun StubCall.point() = (query("latitude")?.toDoubleOrNull() ?: throw HttpError(400, "UNKNOWN_ERROR", "latitude")) to
        (query("longitude")?.toDoubleOrNull() ?: throw HttpError(400, "UNKNOWN_ERROR", "longitude"))

    route("GET", "regions/{id}/geozones") { call ->
        val region = data.region(call.param("id").toLong())
        GeoZonesResponse(data.geoZones[region.id].orEmpty().toList())
    }
    // The zone id is the region id times 100 plus the zone's place in that region's list; the
    // serving restaurant is the region's nearest one.
    route("GET", "geozones/check") { call ->
        val (lat, lon) = call.point()
        data.geoZones.entries.sortedBy { it.key }.firstNotNullOfOrNull { (regionId, zones) ->
            zones.indexOfFirst { it.contains(lat, lon) }.takeIf { it >= 0 }?.let { index ->
                val restaurant = data.restaurants.filter { it.regionId == regionId && it.coordinates != null }
                    .minByOrNull { squaredDistance(it.coordinates!!, lat, lon) }
                GeozoneResponse(regionId * 100 + index + 1, restaurant?.id)
            }
        } ?: throw HttpError(422, "ADDRESS_OUT_OF_ZONE", "The address is outside the delivery zones")
    }
    route("GET", "geocode/reverse") { call ->
        val (lat, lon) = call.point()
        data.geocoding.minByOrNull { squaredDistance(LocationJson(it.latitude, it.longitude), lat, lon) }
            ?: throw HttpError(404, "NOT_FOUND", "No address here")
    }
    route("GET", "restaurants/markers") { call ->
        val regionId = call.query("regionId")?.toLongOrNull()
        data.restaurants.filter { (regionId == null || it.regionId == regionId) && it.isPickupAvailable }
            .mapNotNull { r -> r.coordinates?.let { RestaurantMarker(r.id, it.latitude, it.longitude) } }
    }
    route("GET", "restaurants/{id}") { call ->
        val id = call.param("id").toLong()
        data.restaurants.firstOrNull { it.id == id } ?: throw HttpError(404, "NOT_FOUND", "No restaurant $id")
    }
}
