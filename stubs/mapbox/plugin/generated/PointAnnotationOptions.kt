// Stand-in for the Mapbox annotation plugin's PointAnnotationOptions.
package com.mapbox.maps.plugin.annotation.generated

import com.mapbox.geojson.Point
import com.mapbox.maps.plugin.annotation.AnnotationOptions

/**
 * Unlike Mapbox's class, only the point and icon size are kept.
 */
class PointAnnotationOptions : AnnotationOptions<PointAnnotation> {
    private var point: Point? = null
    private var iconSize: Double? = null

    fun withPoint(point: Point) = apply { this.point = point }

    fun withIconSize(size: Double) = apply { iconSize = size }

    override fun build(id: Long) = PointAnnotation(id, checkNotNull(point) { "point is required" }, iconSize)
}
