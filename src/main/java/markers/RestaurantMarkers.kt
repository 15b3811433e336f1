package markers

import com.mapbox.geojson.Point
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationClickListener
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.telvavik.deliveryguru.data.api.models.RestaurantMarker

/** Pickup-point markers on the picker map; a tapped marker is enlarged and reported to [onClick] by id. */
class RestaurantMarkers(private val manager: PointAnnotationManager, private val onClick: (Long) -> Unit) {
    class Marker(val id: Long, val annotation: PointAnnotation)

    private val markers = ArrayList<Marker>()
    private var selected: Marker? = null

    init {
        manager.addClickListener(OnPointAnnotationClickListener { annotation ->
            markers.firstOrNull { it.annotation === annotation }?.let { onMarkerPressed(it, true, true) } != null
        })
    }

    fun populate(points: List<RestaurantMarker>) {
        delete()
        points.forEach {
            val options = PointAnnotationOptions().withPoint(Point.fromLngLat(it.longitude, it.latitude)).withIconSize(NORMAL)
            markers.add(Marker(it.id, manager.create(options)))
        }
    }

    fun getMarkerById(id: Long): Marker? = markers.firstOrNull { it.id == id }

    /** Selects [marker]; [animate] enlarges it, [notify] tells the listener (a map tap, not a restore). */
    fun onMarkerPressed(marker: Marker, animate: Boolean, notify: Boolean) {
        reset()
        selected = marker
        marker.annotation.iconSize = if (animate) SELECTED else NORMAL
        if (notify) onClick(marker.id)
    }

    fun reset() {
        selected?.annotation?.iconSize = NORMAL
        selected = null
    }

    fun delete() {
        markers.forEach { manager.delete(it.annotation) }
        markers.clear()
        selected = null
    }

    private companion object {
        const val NORMAL = 1.0
        const val SELECTED = 1.5
    }
}
