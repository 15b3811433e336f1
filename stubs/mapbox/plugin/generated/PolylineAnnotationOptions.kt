// Stand-in for the Mapbox annotation plugin's PolylineAnnotationOptions.
package com.mapbox.maps.plugin.annotation.generated

import com.mapbox.geojson.LineString
import com.mapbox.maps.plugin.annotation.AnnotationOptions

/**
 * Unlike Mapbox's class, only the geometry, line width and colour are kept.
 */
class PolylineAnnotationOptions : AnnotationOptions<PolylineAnnotation> {
    private var geometry: LineString? = null
    private var lineWidth: Double? = null
    private var lineColor: Int? = null

    fun withGeometry(geometry: LineString) = apply { this.geometry = geometry }

    fun withLineWidth(width: Double) = apply { lineWidth = width }

    fun withLineColor(color: Int) = apply { lineColor = color }

    override fun build(id: Long) = PolylineAnnotation(id, checkNotNull(geometry) { "geometry is required" }, lineWidth, lineColor)
}
