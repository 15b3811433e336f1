// Stand-in for the Mapbox annotation plugin's PolygonAnnotation.
package com.mapbox.maps.plugin.annotation.generated

import com.mapbox.geojson.Polygon
import com.mapbox.maps.plugin.annotation.Annotation

class PolygonAnnotation(id: Long, val geometry: Polygon, val fillColor: Int?, val fillOutlineColor: Int?) : Annotation(id)
