// Stand-in for the Mapbox annotation plugin's PointAnnotation.
package com.mapbox.maps.plugin.annotation.generated

import com.mapbox.geojson.Point
import com.mapbox.maps.plugin.annotation.Annotation

class PointAnnotation(id: Long, val point: Point, var iconSize: Double?) : Annotation(id)
