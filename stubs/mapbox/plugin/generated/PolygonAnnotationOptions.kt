// Stand-in for the Mapbox annotation plugin's PolygonAnnotationOptions.
package com.mapbox.maps.plugin.annotation.generated

import com.mapbox.geojson.Polygon
import com.mapbox.maps.plugin.annotation.AnnotationOptions

/**
 * Unlike Mapbox's class, only the geometry, fill colour and outline colour are kept.
 */
class PolygonAnnotationOptions : AnnotationOptions<PolygonAnnotation> {
    private var geometry: Polygon? = null
    private var fillColor: Int? = null
    private var fillOutlineColor: Int? = null

    fun withGeometry(geometry: Polygon) = apply { this.geometry = geometry }

    fun withFillColor(color: Int) = apply { fillColor = color }

    fun withFillOutlineColor(color: Int) = apply { fillOutlineColor = color }

    override fun build(id: Long) =
        PolygonAnnotation(id, checkNotNull(geometry) { "geometry is required" }, fillColor, fillOutlineColor)
}
